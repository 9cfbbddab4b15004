/*
 * Downloads the brand's co-branding logo and saves its file path in the quick-launch preferences.
 * It also reports whether that download is still pending. Both methods test the same two
 * conditions: a non-empty logo URL and no stored logo path. So countLogo gives 1 exactly when
 * downloadCoBrandingLogo would start a download.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.FileDownloader;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

final class CoBrandingLogoDownloader {
    static CompletableSource downloadCoBrandingLogo(final ConsultationModeUnit.ModeListener callback) {
        ConsultationModeUnit.log("Test_Log", "start download co branding logo");
        final String logoUrl = ConsultationModeUnit.getBrandSetting().getCoBrandingLogoUrl();
        // Skips when there is nothing to fetch or a path is already stored. Only the stored string
        // is checked, not whether the file still exists.
        if (TextUtils.isEmpty(logoUrl) || !TextUtils.isEmpty(QuickLaunchPreferenceHelper.QuickLaunchSettings.getCoBrandingLogoPath())) {
            ConsultationModeUnit.log("Test_Log", "download co branding logo error");
            return Completable.complete();
        }
        // Errors are logged and still passed to the subscriber. ignoreElement drops the path, so
        // callers only see completion or the error.
        return FileDownloader.downloadCoBrandingLogo(logoUrl)
                .doOnError(throwable -> {
                    ConsultationModeUnit.logError("Test_Log", "download co branding logo failed", throwable);
                })
                .doOnSuccess((Consumer<String>) s -> {
                    callback.onStart();
                    QuickLaunchPreferenceHelper.QuickLaunchSettings.setCoBrandingLogoPath(s);
                })
                .ignoreElement()
                .doFinally(() -> ConsultationModeUnit.log("Test_Log", "download co branding logo finish"));
    }

    /**
     * Returns 0 in the same cases where the download is skipped, and 1 otherwise.
     */
    static Single<Integer> countLogo() {
        if (TextUtils.isEmpty(ConsultationModeUnit.getBrandSetting().getCoBrandingLogoUrl())
                || !TextUtils.isEmpty(QuickLaunchPreferenceHelper.QuickLaunchSettings.getCoBrandingLogoPath())) {
            ConsultationModeUnit.log("Test_Log", "return co branding logo download count 0");
            return Single.just(0);
        }
        ConsultationModeUnit.log("Test_Log", "return co branding logo download count 1");
        return Single.just(1);
    }
}
