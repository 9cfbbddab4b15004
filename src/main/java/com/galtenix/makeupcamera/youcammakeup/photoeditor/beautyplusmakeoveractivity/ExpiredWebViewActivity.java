/*
 * A web viewer that hides the top bar and makes the activity non-interactive whenever the current
 * page equals the session's expired URL; otherwise it defers to the base viewer.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.net.Uri;
import android.text.TextUtils;

import com.cyberlink.beautycircle.controller.activity.DeepLinkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.UserSession;
import com.pf.common.utility.ActivityHelper;

public class ExpiredWebViewActivity extends WebViewerExActivity {
    @Override
    protected boolean shouldHideTopBar() {
        return matchesExpiredUrl() || super.shouldHideTopBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (matchesExpiredUrl()) {
            ActivityHelper.setInteractive(this, false);
        }
    }

    @Override
    public void openUrl(String webUrl) {
        if (!TextUtils.isEmpty(webUrl)) {
            if (Uri.parse(webUrl).getScheme() == null) {
                webUrl = "http://" + webUrl;
            }
            if (this.webView == null) {
                return;
            }
            final String finalHyperlink = webUrl;
            // Posting queues the load on the view's message queue, and the view is checked again
            // because it may be gone by then; deep-link handling runs either way.
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (ExpiredWebViewActivity.this.webView != null) {
                        ExpiredWebViewActivity.this.webView.loadUrl(finalHyperlink);
                    }
                    DeepLinkActivity.handleUrl(finalHyperlink);
                }
            });
        }
    }

    private boolean matchesExpiredUrl() {
        String expiredUrl = UserSession.getExpiredUrl();
        // An empty expired URL never matches, and currentUrl must be non-null whenever an expired
        // URL is set.
        return !TextUtils.isEmpty(expiredUrl) && this.currentUrl.equals(expiredUrl);
    }
}
