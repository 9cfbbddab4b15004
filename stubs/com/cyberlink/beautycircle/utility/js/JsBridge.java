// Stand-in for the outside library com.cyberlink.beautycircle (social network web pages): talks to the script of a web page through javascript calls.
package com.cyberlink.beautycircle.utility.js;

import android.webkit.WebView;

public class JsBridge {
    private final WebView webView;
    private boolean pageReady;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The page said it is ready for calls. */
    public void onPageReady() {
        pageReady = true;
    }

    public boolean isPageReady() {
        return pageReady;
    }

    /** Runs a script call on the page; a page that is gone is skipped. */
    public void call(String function, String argumentsJson) {
        if (webView != null) {
            webView.post(() -> webView.evaluateJavascript(function + "(" + argumentsJson + ")", null));
        }
    }
}
