/*
 * Deletes the looks category folder under the download folder, with everything in it, on the io
 * scheduler when subscribed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Removes the looks LookDownloader fetched; they are stored under the looks category folder.
 */
final class LookCacheCleaner {

    private LookCacheCleaner() {
    }

    static Completable clear() {
        // deleteQuietly does not throw, so a missing folder completes normally.
        return Completable.fromAction(() -> FileUtils.deleteQuietly(
                new File(DownloadFolderHelper.getDownloadFolder(), CategoryType.toKey(CategoryType.LOOKS))))
                .subscribeOn(Schedulers.io());
    }
}
