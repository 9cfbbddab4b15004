package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.ymk.model.BeautyMode;
import android.text.TextUtils;
import android.net.Uri;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which hair dye tutorials were shown in this session, so each shows once.
 */
public final class TutorialHelper {
    private static final Map<String, Boolean> shown = new ConcurrentHashMap<>();

    private TutorialHelper() {
    }

    public static boolean isShown(String tutorial) {
        return shown.containsKey(tutorial);
    }

    public static void markShown(String tutorial) {
        shown.put(tutorial, Boolean.TRUE);
    }

    public static void clearMap() {
        shown.clear();
    }

    // The tutorial of a feature is named by the feature's link type.
    public static String getKey(BeautyMode mode) {
        return mode.getDeepLinkType();
    }

    // A feature's help shows until its tutorial was opened in this session.
    public static boolean shouldShow(String key) {
        return !TextUtils.isEmpty(key) && !isShown(key);
    }

    // The help page of the feature on the content service.
    public static Uri getUri(String key) {
        return Uri.parse(YMKNetworkAPI.getServerUrl() + "/help/" + key);
    }

    public static Loader getLoader() {
        return Loader.INSTANCE;
    }

    /**
     * Starts a new tutorial session when a panel opens: every tutorial may show once again.
     */
    public static final class Loader {
        static final Loader INSTANCE = new Loader();

        public void load(CompletableObserver observer) {
            Completable.fromAction(TutorialHelper::clearMap).subscribeOn(Schedulers.io()).subscribe(observer);
        }
    }
}
