/*
 * Fetches the banner and cover images named by the brand setting into a setting folder under the
 * app's files directory, skipping any already on disk. countSettings and downloadSettings each
 * rebuild the pending list when subscribed, and the download calls onStart once per file it
 * fetches, so the count sizes the progress. Both run lazily; the download does its work on the I/O
 * scheduler.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.pf.common.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the images the brand setting names for the launcher: the banner and the cover image.
 * Each is kept under a name derived from its URL, so a changed URL is fetched again.
 */
final class SettingDownloader {

    private SettingDownloader() {
    }

    /**
     * The file name is the hexadecimal form of url.hashCode(), so a URL whose hash is 255 is
     * stored as "ff".
     */
    private static File getFile(String url) {
        return new File(new File(new File(AppContext.get().getFilesDir(), "consultation"), "setting"),
                Integer.toHexString(url.hashCode()));
    }

    /**
     * Null or empty URLs and those whose file already exists are left out; the banner is checked
     * before the cover, so it comes first when both are pending.
     */
    private static List<String> getPendingUrls() {
        final ConsultationModeUnit.BrandSetting setting = ConsultationModeUnit.getBrandSetting();
        final List<String> urls = new ArrayList<>();
        for (String url : new String[]{setting.getBannerUrl(), setting.getCoverImage()}) {
            if (!TextUtils.isEmpty(url) && !getFile(url).exists()) {
                urls.add(url);
            }
        }
        return urls;
    }

    static Single<Integer> countSettings() {
        return Single.fromCallable(() -> getPendingUrls().size());
    }

    static CompletableSource downloadSettings(final ConsultationModeUnit.ModeListener listener) {
        return Completable.fromAction(() -> {
            // A failed download ends the loop, so the URLs after it are not fetched; the error is
            // logged and then passed to the subscriber, and the finish log is skipped.
            for (String url : getPendingUrls()) {
                listener.onStart();
                ConsultationFiles.download(url, getFile(url));
            }
            ConsultationModeUnit.log("Test_Log", "download setting images finish");
        }).doOnError(e -> ConsultationModeUnit.logError("Test_Log", "download setting images failed", e))
                .subscribeOn(Schedulers.io());
    }
}
