// Stand-in for the outside library com.cyberlink.beautycircle (social network web pages): something that takes over links a web page opens.
package com.cyberlink.beautycircle.utility.js;

import android.net.Uri;

public interface UrlHandler {

    /** True when the link was taken over, so the page must not load it itself. */
    boolean handle(Uri uri);
}
