/*
 * Tracks which look the camera shows and keeps one downloaded thumbnail per look guid in a private
 * folder. The pending list is recomputed whenever a count or download is subscribed, so a run that
 * stopped partway is resumed by simply calling again. It also deletes thumbnails by guid.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.pf.common.AppContext;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The brand's look buttons: each look can carry a how-to, free-gift or shopping-cart button whose
 * thumbnail is downloaded ahead, one file per look guid.
 */
public final class ConsultationLookHowToUnit {

    public enum LookButtonType {
        NONE,
        HOW_TO,
        FREE_GIFT,
        SHOPPING_CART
    }

    private ConsultationLookHowToUnit() {
    }

    // The look whose how-to the camera shows; empty for none.
    private static volatile String lookGuid = "";

    public static void setLookGuid(String guid) {
        // A null guid is stored as empty, so readers never see null.
        lookGuid = guid != null ? guid : "";
    }

    public static String getLookGuid() {
        return lookGuid;
    }

    private static File getDirectory() {
        return new File(new File(AppContext.get().getFilesDir(), "consultation"), "look_how_to");
    }

    private static File getThumbnailFile(String guid) {
        return new File(getDirectory(), guid);
    }

    // Looks with a thumbnail that is not on disk yet.
    private static List<ConsultationModeUnit.LookButtonInfo> getPending() {
        final List<ConsultationModeUnit.LookButtonInfo> pending = new ArrayList<>();
        for (ConsultationModeUnit.LookButtonInfo info : ConsultationModeUnit.getBrandSetting().getLookHowTos()) {
            // An empty guid is skipped because it would name the look_how_to directory itself.
            // Looks without a thumbnail URL or already on disk are skipped too.
            if (!TextUtils.isEmpty(info.getGuid()) && !TextUtils.isEmpty(info.getPromotionButtonThumbnail())
                    && !getThumbnailFile(info.getGuid()).exists()) {
                pending.add(info);
            }
        }
        return pending;
    }

    /**
     * This has no scheduler of its own, so the listing and file checks run on the subscriber's
     * thread.
     */
    static Single<Integer> countLookHowTos() {
        return Single.fromCallable(() -> getPending().size());
    }

    static CompletableSource downloadLookHowTos(final ConsultationModeUnit.ModeListener listener) {
        return Completable.fromAction(() -> {
            for (ConsultationModeUnit.LookButtonInfo info : getPending()) {
                // onStart fires once before each file. The first failed download stops the loop,
                // and the remaining looks stay pending for the next run.
                listener.onStart();
                ConsultationFiles.download(info.getPromotionButtonThumbnail(), getThumbnailFile(info.getGuid()));
            }
            ConsultationModeUnit.log("Test_Log", "download look how-to finish");
        }).doOnError(e -> ConsultationModeUnit.logError("Test_Log", "download look how-to failed", e))
                .subscribeOn(Schedulers.io());
    }

    static Completable deleteLookHowTos(final Collection<String> guids) {
        return Completable.fromAction(() -> {
            for (String guid : guids) {
                // An empty guid would resolve to the whole look_how_to directory, so it is skipped
                // to avoid deleting every thumbnail.
                if (!TextUtils.isEmpty(guid)) {
                    FileUtils.deleteQuietly(getThumbnailFile(guid));
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
