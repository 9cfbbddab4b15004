package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.text.TextUtils;

/**
 * A brand's promotion page shown at a counter. When the counter has been idle, it returns to the
 * page it opened with.
 */
public class PromotionWebViewerActivity extends WebViewerExActivity {
    /** Goes back to the first page, so the next customer sees the promotion from its start. */
    public void onIdleReturn() {
        if (webView == null || TextUtils.isEmpty(pageUrl)) {
            return;
        }
        webView.clearHistory();
        webView.loadUrl(pageUrl);
    }
}
