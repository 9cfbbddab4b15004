package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.Intent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import java.io.Serializable;

/**
 * Download pages opened from a panel let the user apply ("use") an item right after it is
 * downloaded; the opening intent carries that choice.
 */
public final class DownloadUseUtils {
    public static final String EXTRA_DOWNLOAD_USE = "KEY_EXTRA_DOWNLOAD_USE";
    // The template a deep link downloaded, handed to the editor to open its panel with.
    public static final String EXTRA_DOWNLOADED_TEMPLATE = "EXTRA_KEY_DOWNLOADED_TEMPLATE";
    public static final String EXTRA_FACE_ART_SOURCE = "EXTRA_KEY_FACE_ART_SOURCE";

    // Whether a downloaded template handed to the editor may be used now (the panel is ready).
    private static volatile boolean enabled;

    private DownloadUseUtils() {
    }

    // A template download waits to be used once its screen opens.
    private static volatile boolean pendingDownload;

    public static void setPendingDownload(boolean pending) {
        pendingDownload = pending;
    }

    // Completes while the screen can still use a download; fails once it is gone.
    public static io.reactivex.Completable checkReady(Activity activity) {
        return io.reactivex.Completable.defer(() -> com.pf.common.utility.ActivityUtils.isAlive(activity)
                ? io.reactivex.Completable.complete()
                : io.reactivex.Completable.error(new IllegalStateException("screen is gone")));
    }

    public static void setEnabled(boolean enabled) {
        DownloadUseUtils.enabled = enabled;
    }

    // Once used, the downloaded template is taken off the screen's intent so it applies once.
    public static void refresh(Activity activity) {
        if (enabled && activity != null && activity.getIntent() != null) {
            activity.getIntent().removeExtra(EXTRA_DOWNLOADED_TEMPLATE);
        }
    }

    public static void markForDownloadUse(Intent intent, boolean downloadUse) {
        intent.putExtra(EXTRA_DOWNLOAD_USE, downloadUse);
    }

    // The store was opened from the face paint room; its downloads go back there.
    public static void setFaceArtSource(Intent intent, boolean fromFaceArt) {
        intent.putExtra(EXTRA_FACE_ART_SOURCE, fromFaceArt);
    }

    public static boolean isMarkedForDownloadUse(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_DOWNLOAD_USE, false);
    }

    // Null when the screen was not opened to use a downloaded template.
    public static UseTemplate getUseTemplate(Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        Serializable template = intent != null ? intent.getSerializableExtra(EXTRA_DOWNLOADED_TEMPLATE) : null;
        return template instanceof UseTemplate ? (UseTemplate) template : null;
    }

    /**
     * A downloaded template to use: a look (its guid) or a feature's pattern and palette, with the
     * makeup and beauty mode to open. An accessory may come without a beauty mode; the editor
     * then takes it from the template.
     */
    public static final class UseTemplate implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String typeGUID;
        public final String paletteGUID;
        public final MakeupMode makeupMode;
        public BeautyMode beautyMode;

        public UseTemplate(String patternGuid, String paletteGuid, MakeupMode makeupMode, BeautyMode beautyMode) {
            this.typeGUID = patternGuid;
            this.paletteGUID = paletteGuid;
            this.makeupMode = makeupMode;
            this.beautyMode = beautyMode;
        }

        public UseTemplate(String guid, MakeupMode makeupMode, BeautyMode beautyMode) {
            this(guid, "", makeupMode, beautyMode);
        }

        // Pattern features are downloaded as their pattern; the others as their palette.
        public static boolean isPatternMode(BeautyMode beautyMode) {
            return SkuTemplateUtils.isPatternMode(beautyMode);
        }

        // The guid of the template to download for the feature's pattern and palette.
        public static String buildGuid(BeautyMode beautyMode, String patternGuid, String paletteGuid) {
            return isPatternMode(beautyMode) ? patternGuid : paletteGuid;
        }
    }
}
