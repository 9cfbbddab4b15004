// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its screen launchers; the community pages open as plain web pages.
package com.cyberlink.beautycircle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;

public final class Intents {
    private Intents() {
    }

    /**
     * Opens the community page of a SKU. Without a link there is no page to show, so nothing opens.
     * fromApp marks pages opened from inside the app (they show the title bar).
     */
    public static void openSkuCommunity(Activity activity, String link, String skuGuid, boolean fromApp) {
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewerActivity.class)
                .putExtra(WebViewerActivity.EXTRA_REDIRECT_URL, link)
                .putExtra(WebViewerActivity.EXTRA_HIDE_TOP_BAR, !fromApp)
                .putExtra("SkuGuid", skuGuid);
        activity.startActivity(intent);
    }
}
