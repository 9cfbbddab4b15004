package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;

import java.util.Collections;
import java.util.Locale;

import w.dialogs.AlertDialog;

/**
 * Opens the app's action urls ("ymk://launcher", "ymk://action_makeupcam/look", ...), which
 * notices, banners and deep links carry, on the screen each one names.
 */
public final class ActionUrlHelper {
    public static final String ACTION_SCHEME = "ymk";
    public static final String SCHEME = ACTION_SCHEME;
    public static final String ACTION_URL_PREFIX = ACTION_SCHEME + "://";
    /** The sister apps' schemes; their urls are opened by those apps. */
    private static final String[] EXTERNAL_SCHEMES = {"ycn", "ycf", "ycp", "ybc"};
    /** An action url may ask for a lowest app version with this query parameter. */
    static final String PARAM_MIN_VERSION = "minVer";
    private static final String ACTIVITY_PACKAGE = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.";

    private ActionUrlHelper() {
    }

    /** The url needs a newer app than this one. */
    public static class IllegalVersionException extends RuntimeException {
        public IllegalVersionException(String message) {
            super(message);
        }
    }

    /** The url names nothing this app can open. */
    public static class UnsupportedActionUrlException extends RuntimeException {
        public UnsupportedActionUrlException(String message) {
            super(message);
        }
    }

    public static boolean isActionScheme(String scheme) {
        return ACTION_SCHEME.equalsIgnoreCase(scheme);
    }

    public static boolean isActionUrl(String url) {
        return !TextUtils.isEmpty(url) && isActionScheme(Uri.parse(url).getScheme());
    }

    public static boolean isExternalActionUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        for (String external : EXTERNAL_SCHEMES) {
            if (external.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /** Lower-cases the scheme and host, so "YMK://Launcher" and "ymk://launcher" match. */
    public static Uri normalize(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon().scheme(uri.getScheme().toLowerCase(Locale.US));
        if (uri.getAuthority() != null) {
            builder.encodedAuthority(uri.getEncodedAuthority().toLowerCase(Locale.US));
        }
        return builder.build();
    }

    public static void handleActionUrl(String url, Activity activity, Intent callingIntent) {
        startActivityByActionUrl(url, activity, callingIntent);
    }

    /**
     * Starts the screen the url names, passing on the calling intent's extras. Web and sister-app
     * urls go to the system. Throws when the url is not one this app opens or needs a newer app.
     */
    public static void startActivityByActionUrl(String url, Activity activity, Intent callingIntent) {
        if (TextUtils.isEmpty(url)) {
            throw new UnsupportedActionUrlException("empty url");
        }
        Uri uri = normalize(Uri.parse(url));
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || isExternalActionUrl(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        if (!isActionScheme(scheme)) {
            throw new UnsupportedActionUrlException(url);
        }
        String minVersion = uri.getQueryParameter(PARAM_MIN_VERSION);
        // A link may be what starts the app: the app's version is known once the start-up ran.
        SplashActivity.ensureInitialized(activity);
        if (!TextUtils.isEmpty(minVersion) && VersionUtils.isNewerThanCurrent(VersionUtils.parse(minVersion))) {
            throw new IllegalVersionException(url);
        }
        String target = activityFor(uri);
        if (target == null) {
            throw new UnsupportedActionUrlException(url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(activity, ACTIVITY_PACKAGE + target);
        if (callingIntent != null && callingIntent.getExtras() != null) {
            intent.putExtras(callingIntent.getExtras());
        }
        // The screens read the look a link names (e.g. a shared look's) from the "Guid" extra.
        if (uri.getQueryParameter("Guid") != null) {
            intent.putExtra("Guid", uri.getQueryParameter("Guid"));
        }
        // A brand's consultation link hands its query (BrandId, Server, ...) to the launcher as extras.
        for (String name : "consultation".equals(uri.getHost()) ? uri.getQueryParameterNames() : Collections.<String>emptySet()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        if (!ActivityHelper.canStart(activity, ACTIVITY_PACKAGE + target)) {
            throw new UnsupportedActionUrlException(url);
        }
        activity.startActivity(intent);
    }

    /** Opens the photo library for the url, e.g. to pick the photo a look is tried on. */
    public static void openPhotoLibrary(Activity activity, Uri uri, Intent callingIntent) {
        openOn(activity, uri, "LibraryPickerActivity", callingIntent);
    }

    /** Opens the live makeup camera for the url. */
    public static void openCamera(Activity activity, Uri uri, Intent callingIntent) {
        openOn(activity, uri, "CameraActivity", callingIntent);
    }

    /**
     * Opens a makeup collection try: "Live" on the camera, any other mode ("Edit") on a photo
     * picked from the library. The url names the collection.
     */
    public static void openTryMakeupCollection(Activity activity, Uri uri, String mode, Intent callingIntent) {
        if ("Live".equals(mode)) {
            openCamera(activity, uri, callingIntent);
        } else {
            openPhotoLibrary(activity, uri, callingIntent);
        }
    }

    // Throws when the screen is not part of this build.
    private static void openOn(Activity activity, Uri uri, String target, Intent callingIntent) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(activity, ACTIVITY_PACKAGE + target);
        if (callingIntent != null && callingIntent.getExtras() != null) {
            intent.putExtras(callingIntent.getExtras());
        }
        if (!ActivityHelper.canStart(activity, ACTIVITY_PACKAGE + target)) {
            throw new UnsupportedActionUrlException(String.valueOf(uri));
        }
        activity.startActivity(intent);
    }

    /** The screen for an action url's host (and path), or null. */
    static String activityFor(Uri uri) {
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        switch (host) {
            case "launcher":
            case "consultation":
                return "LauncherActivity";
            case "makeupcam":
            case "action_makeupcam":
            case "action_trymakeupcamlooks":
            case "action_tryit":
                return "CameraActivity";
            case "action":
                if (path.startsWith("/haircam")) {
                    return "HairCameraActivity";
                }
                if (path.startsWith("/aicam")) {
                    return "AiCamActivity";
                }
                return path.startsWith("/barcode") ? "BarcodeCamActivity" : null;
            case "iap_page":
                return "IAPWebViewActivity";
            default:
                return null;
        }
    }

    public static void showErrorDialog(Activity activity, int messageId, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .applyDefaultStyle()
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, onOk)
                .setCancelable(false)
                .show();
    }

    /** A message with an OK button that can't be dismissed otherwise. */
    public static void showMessageDialog(Activity activity, int messageId, DialogInterface.OnClickListener onOk) {
        showErrorDialog(activity, messageId, onOk);
    }

    /**
     * Whether the url opens a promotion page the consultation mode downloads, e.g.
     * "ymk://promotion_page?pageId=12".
     */
    public static boolean isPromotionPage(String url) {
        return isActionUrl(url)
                && "promotion_page".equals(normalize(Uri.parse(url)).getHost())
                && !TextUtils.isEmpty(getPromotionPageId(url));
    }

    /** The page id of a promotion page url, or "" when it names none. */
    public static String getPromotionPageId(String url) {
        if (!isActionUrl(url)) {
            return "";
        }
        String pageId = Uri.parse(url).getQueryParameter("pageId");
        return pageId == null ? "" : pageId;
    }

    /** The url with the query ("key=value") added: after "?", or after "&" when it has a query. */
    public static String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
