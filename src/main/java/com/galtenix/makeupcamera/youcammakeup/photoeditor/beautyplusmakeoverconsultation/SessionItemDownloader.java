/*
 * Fetches the brand's UI web page archive and unpacks it into the session directory, but only
 * while the brand has extra resources and no page is unpacked yet. countSessionItems reports 1 or
 * 0 for that same check, and downloadSessionItems calls the listener's onStart once when it does
 * the work, so a caller can size its progress by the count.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import org.apache.commons.io.FileUtils;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the brand's UI web page zip ("uiWebPageZipURL") and unzips it where UserSession
 * looks for it.
 */
final class SessionItemDownloader {

    private SessionItemDownloader() {
    }

    /**
     * True only until index.html lands in the session directory; after a successful unzip, later
     * checks return false and nothing is fetched again.
     */
    private static boolean isNeeded() {
        return ConsultationModeUnit.hasExtraResources() && !UserSession.isActive();
    }

    static Single<Integer> countSessionItems() {
        return Single.fromCallable(() -> isNeeded() ? 1 : 0);
    }

    static CompletableSource downloadSessionItems(final ConsultationModeUnit.ModeListener listener) {
        return Completable.fromAction(() -> {
            if (!isNeeded()) {
                return;
            }
            listener.onStart();
            // The archive is written to the session directory's parent, so it is never inside the
            // folder it unpacks into.
            final File zip = new File(UserSession.getDirectory().getParentFile(), "ui_web_page.zip");
            try {
                ConsultationFiles.download(ConsultationModeUnit.getBrandSetting().getUiWebPageZipUrl(), zip);
                ConsultationFiles.unzip(zip, UserSession.getDirectory());
                ConsultationModeUnit.log("Test_Log", "download ui web page finish");
            } finally {
                // Runs on success and failure alike, so no archive is left behind; the error still
                // reaches the subscriber after doOnError logs it.
                FileUtils.deleteQuietly(zip);
            }
        }).doOnError(e -> ConsultationModeUnit.logError("Test_Log", "download ui web page failed", e))
                .subscribeOn(Schedulers.io());
    }
}
