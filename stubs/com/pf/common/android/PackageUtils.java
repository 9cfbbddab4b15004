// Stand-in for the outside library com.pf.common: installed-package checks, store links and the build flavour,
// which the real library reads from its build config and this one from the system property ymk.build.flavor.
package com.pf.common.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.pf.common.AppContext;

import java.util.List;

public final class PackageUtils {

    private PackageUtils() {
    }

    private static String packageName() {
        return AppContext.get().getPackageName();
    }

    // "business" for the build that brand counters run; the consumer build is the default.
    public static final String FLAVOR_PROPERTY = "ymk.build.flavor";

    public static boolean isBusinessPackage() {
        return "business".equals(System.getProperty(FLAVOR_PROPERTY, "consumer"));
    }

    public static boolean isForBusiness() {
        return isBusinessPackage();
    }

    public static boolean isConsumerApp() {
        return !isBusinessPackage();
    }

    public static boolean isShopBuild() {
        return packageName().contains("shop");
    }

    // The companion launcher app is this package with ".launcher" appended.
    public static boolean isLauncherInstalled() {
        return isInstalled(AppContext.get(), packageName() + ".launcher");
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean a(Context context, String pkg) {
        return isInstalled(context, pkg);
    }

    // The first activity of pkg that handles the action, category and (optional) MIME type.
    public static ActivityInfo findActivity(PackageManager pm, String pkg, String action, String category, String mimeType) {
        Intent intent = new Intent(action).addCategory(category).setPackage(pkg);
        if (!TextUtils.isEmpty(mimeType)) {
            intent.setType(mimeType);
        }
        List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
        return found.isEmpty() ? null : found.get(0).activityInfo;
    }

    // Opens the store page of pkg; source and campaign go into the referrer when given.
    public static void openStore(Context context, String pkg, String source, String campaign) {
        String query = "id=" + pkg;
        if (!TextUtils.isEmpty(source) || !TextUtils.isEmpty(campaign)) {
            query += "&referrer=" + Uri.encode("utm_source=" + source + "&utm_campaign=" + campaign);
        }
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        if (!(context instanceof android.app.Activity)) {
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query));
            web.addFlags(market.getFlags());
            context.startActivity(web);
        }
    }

    public static void openMarket(Context context, String pkg, String source, String campaign) {
        openStore(context, pkg, source, campaign);
    }
}
