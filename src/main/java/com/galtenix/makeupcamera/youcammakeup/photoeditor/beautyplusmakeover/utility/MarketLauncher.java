package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens an app's page in the store: the market app if there is one, else the store web page. */
public final class MarketLauncher {
    public static final String STORE_URL = "https://play.google.com/store/apps/details";
    private static final String MARKET_URL = "market://details";

    private MarketLauncher() {
    }

    /** Opens this app's own store page; false when nothing could show it. */
    public static boolean openStore(Activity activity) {
        return openMarket(activity, activity.getPackageName(), "", "");
    }

    /** Opens the store page of packageName, tagging the visit with the source and campaign. */
    public static boolean openMarket(Activity activity, String packageName, String source, String campaign) {
        String query = "?id=" + Uri.encode(packageName) + referrer(source, campaign);
        if (start(activity, MARKET_URL + query)) {
            return true;
        }
        return start(activity, STORE_URL + query);
    }

    private static String referrer(String source, String campaign) {
        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(campaign)) {
            return "";
        }
        String value = "utm_source=" + (source == null ? "" : source) + "&utm_campaign=" + (campaign == null ? "" : campaign);
        return "&referrer=" + Uri.encode(value);
    }

    private static boolean start(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
