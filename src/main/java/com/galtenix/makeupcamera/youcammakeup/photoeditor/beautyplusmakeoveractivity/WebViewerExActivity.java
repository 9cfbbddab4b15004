package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;

/**
 * The app's web page screen: a web page in the social library's viewer, where links to the
 * app's own action urls open the app's screens instead of loading in the page.
 */
public class WebViewerExActivity extends WebViewerActivity {
    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (ActionUrlHelper.isActionUrl(url)) {
            try {
                ActionUrlHelper.startActivityByActionUrl(url, this, new Intent());
            } catch (RuntimeException e) {
                // An action url this app can't open is ignored, as the page asked for nothing else.
            }
            return true;
        }
        if (ActionUrlHelper.isExternalActionUrl(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (RuntimeException e) {
                // The sister app is not installed.
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
