package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cyberlink.beautycircle.Intents;

import java.io.File;

/** Moves between the app's screens: home to the launcher, out to a web page. */
public final class ActivityHelper {
    static final String MAKEUP_CAMERA_ACTIVITY = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity";
    static final String LAUNCHER_ACTIVITY = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity";

    private ActivityHelper() {
    }

    /** Opens the launcher, closing the screens above it. */
    public static void goHome(Context context) {
        Intent intent = new Intent().setClassName(context, LAUNCHER_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the in-app store on the page; source tells where the user came from. */
    public static void openWebStore(Activity activity, String url, String source) {
        activity.startActivity(new Intent().setClassName(activity, "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.IAPWebViewActivity")
                .putExtra("RedirectUrl", url)
                .putExtra("SourceType", source));
    }

    /** Opens the makeup camera with the intent's extras. */
    public static void launchCamera(Activity activity, Intent intent) {
        activity.startActivity(new Intent(intent).setClassName(activity, MAKEUP_CAMERA_ACTIVITY));
    }

    /** Opens the makeup camera. */
    public static void openMakeupCam(Context context) {
        context.startActivity(new Intent().setClassName(context, MAKEUP_CAMERA_ACTIVITY));
    }

    /** Opens a post of the beauty community, e.g. a look's tutorial. */
    public static void openPost(Activity activity, long postId) {
        Intents.openUri(activity, Uri.parse("ybc://post/" + postId));
    }

    public static void startHome(Context context) {
        goHome(context);
    }

    public static void openDefaultPage(Context context) {
        goHome(context);
    }

    /** True when the screen is declared in the manifest and its class is in the app. */
    public static boolean canStart(Context context, String activityClassName) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClassName), 0);
            Class.forName(activityClassName, false, context.getClassLoader());
            return true;
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the screen the intent names; an intent that names none opens the makeup camera with
     * its extras (as a scanned product code does).
     */
    public static void launch(Activity activity, Intent intent) {
        Intent target = new Intent(intent);
        if (target.getComponent() == null) {
            target.setClassName(activity, MAKEUP_CAMERA_ACTIVITY);
        }
        activity.startActivity(target);
    }

    /**
     * Goes back to the screen the launching intent named to return to (its back target intent):
     * starts it and finishes this one. False, doing nothing, when the intent names none.
     */
    public static boolean tryGoBack(Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        Intent back = intent != null ? (Intent) intent.getParcelableExtra(activity.getString(R.string.BACK_TARGET_INTENT)) : null;
        if (back == null) {
            return false;
        }
        if (back.getComponent() == null) {
            back.setClassName(activity, MAKEUP_CAMERA_ACTIVITY);
        }
        activity.startActivity(back);
        activity.finish();
        return true;
    }

    // A screen a deep link opens knows it, so a denied permission does not send it home.
    public static void prepare(Intent intent) {
        intent.putExtra("FROM_DEEPLINK", true);
    }

    // Puts the extra only when it has a value, so the target reads a missing extra as absent.
    public static void putExtra(Intent intent, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    /** Drops the temporary files a screen left behind, before it finishes. */
    public static void cleanUp(Context context) {
        File[] files = new File(Globals.getTempFolderPath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /** Shows the page in a browser; false when the url is empty or nothing can show it. */
    public static boolean openUrl(Activity activity, String url, boolean newTask) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The full form of {@link #openUrl(Activity, String, boolean)}; title, source, page type and
     * extras describe the in-app viewer, which this app opens in the browser instead.
     */
    public static boolean openUrl(Activity activity, String url, String title, String source, boolean showTitle,
                                  String pageType, Object extras, boolean newTask, long requestId) {
        return openUrl(activity, url, newTask);
    }
}
