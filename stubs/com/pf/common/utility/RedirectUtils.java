// Stand-in for the outside library com.pf.common: the target of a redirect link.
package com.pf.common.utility;

public final class RedirectUtils {

    private RedirectUtils() {
    }

    // The RedirectUrl parameter of the URL, or the URL itself when it has none.
    public static String getRedirectUrl(String url) {
        String target = new TextParser(url).getParam("RedirectUrl");
        return target != null && !target.isEmpty() ? target : url;
    }
}
