// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its screen launchers. Links open in the system (browser or the app that takes them); the social screens (sign-in, posts, community) are not part of this app and do nothing.
package com.cyberlink.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;

import com.cyberlink.beautycircle.controller.activity.MainActivity;
import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.pf.common.utility.NetTaskRecord;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class Intents {
    private Intents() {
    }

    /** Opens the link in whatever handles it; false when nothing does. */
    public static boolean openUri(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** As {@link #openUri(Activity, Uri)}; the source and campaign only tag the visit. */
    public static boolean openUri(Activity activity, Uri uri, String source, String campaign) {
        return openUri(activity, uri);
    }

    /** Opens a sister app's link; without the app, its store page. */
    public static boolean openCrossApp(Activity activity, Uri uri, String source, String campaign) {
        if (openUri(activity, uri)) {
            return true;
        }
        return openUri(activity, Uri.parse("market://search?q=" + Uri.encode(uri.getScheme())));
    }

    /** Shows a web page in the in-app viewer. */
    public static void openWebPage(Activity activity, String url, int topBarStyle, long requestId, String title, boolean hideTopBar) {
        activity.startActivity(new Intent(activity, WebViewerActivity.class)
                .putExtra(WebViewerActivity.EXTRA_REDIRECT_URL, url)
                .putExtra(WebViewerActivity.EXTRA_TITLE, title)
                .putExtra(WebViewerActivity.EXTRA_HIDE_TOP_BAR, hideTopBar));
    }

    public static boolean handleDeepLink(Activity activity, Uri uri, String source, String campaign, boolean inApp, boolean finishAfter) {
        return openUri(activity, uri);
    }

    // The social network's own screens; there is no social service, so these open nothing.
    public static void openSkuCommunity(Activity activity, String link, String skuGuid, boolean fromSku) {
    }

    public static void startSignIn(Activity activity, int page, int source, int requestCode) {
    }

    public static void openSignIn(Activity activity, int page, int source, int requestCode, boolean oneToOne) {
    }

    public static void openMainActivity(Activity activity, MainActivity.TabPage page) {
    }

    public static void startPostWithImage(Activity activity, String imageUri) {
    }

    public static void startExpertSetting(Activity activity) {
    }

    // The library's debug screens, shown here as plain lists.
    public static void startNetworkHistory(Activity activity, ArrayList<NetTaskRecord> records) {
        StringBuilder text = new StringBuilder();
        for (NetTaskRecord record : records) {
            text.append(record).append('\n');
        }
        showText(activity, "Network history", text);
    }

    /** Lists each entry of the named preference files. */
    public static void startPreferenceReader(Activity activity, ArrayList<String> preferenceNames) {
        StringBuilder text = new StringBuilder();
        for (String name : preferenceNames) {
            text.append('[').append(name).append("]\n");
            for (Map.Entry<String, ?> entry : new TreeMap<>(activity.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()).entrySet()) {
                text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
            }
        }
        showText(activity, "Preferences", text);
    }

    public static void startDeviceInfo(Activity activity, String deviceInfo, int yearClass) {
        showText(activity, "Device info", deviceInfo + "\nyear class: " + yearClass);
    }

    private static void showText(Activity activity, String title, CharSequence text) {
        new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
