/*
 * Downloads the brand watermark when a URL is configured and no path is stored yet. It saves the
 * downloaded path in the quick-launch preferences and reports whether such a download is pending.
 * Both methods use the same test, so countWatermark gives 1 exactly when downloadWatermark would
 * fetch. Each downloadWatermark call opens a trace section. The section closes at once when
 * nothing is fetched, and after the download ends otherwise.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.FileDownloader;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

final class WatermarkDownloader {
    static CompletableSource downloadWatermark(final ConsultationModeUnit.ModeListener callback) {
        // The section begins when the method is called, before anyone subscribes.
        final TraceHelper.TraceSection section = TraceHelper.begin("ConsultationBrandWatermarkUnit", "downloadBrandWatermark");
        if (TextUtils.isEmpty(QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath())
                && !TextUtils.isEmpty(ConsultationModeUnit.getBrandSetting().getWatermarkUrl())) {
            ConsultationModeUnit.log("Test_Log", "start download watermark");
            return FileDownloader.downloadWatermark(ConsultationModeUnit.getBrandSetting().getWatermarkUrl())
                    .doOnError(throwable -> {
                        ConsultationModeUnit.logError("Test_Log", "download watermark failed", throwable);
                    }).doAfterTerminate(() -> {
                        ConsultationModeUnit.log("Test_Log", "download watermark finish");
                        section.close();
                    }).doOnSuccess((Consumer<String>) s -> {
                        callback.onStart();
                        QuickLaunchPreferenceHelper.QuickLaunchSettings.setWatermarkPath(s);
                    }).ignoreElement();
        }
        // Reached when a path is already stored or no URL is set. The section closes here because
        // no download will close it.
        ConsultationModeUnit.log("Test_Log", "no watermark");
        section.close();
        return Completable.complete();
    }

    static Single<Integer> countWatermark() {
        if (TextUtils.isEmpty(QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath())
                && !TextUtils.isEmpty(ConsultationModeUnit.getBrandSetting().getWatermarkUrl())) {
            ConsultationModeUnit.log("Test_Log", "Has watermark create watermark count single with value 1");
            return Single.just(1);
        }
        ConsultationModeUnit.log("Test_Log", "No watermark create watermark count single with value 0");
        return Single.just(0);
    }
}
