// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the address the in-app web page
// opens for a link. There is no redirect service, so a link opens as itself.
package com.cyberlink.beautycircle;

import android.net.Uri;

public final class UrlHelper {
    private UrlHelper() {
    }

    public static String buildRedirectUrl(String url, Uri uri, String source, String campaign) {
        return url;
    }
}
