// Stand-in for the outside library com.pf.common: gives the address and parameters of one request.
package com.pf.common.network;

import com.pf.common.utility.TextParser;

public interface UrlProvider {
    // Called each time the request is sent, so parameters are read then, not when it was made.
    TextParser get();
}
