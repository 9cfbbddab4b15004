/*
 * Clears promotion pages on the io scheduler: it first removes the saved preference value for each
 * page id found in the folder, then deletes the folder.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Removes the downloaded promotion pages and the state PromotionPageDownloader keeps for each.
 */
final class PromotionCacheCleaner {

    private PromotionCacheCleaner() {
    }

    static Completable clear() {
        return Completable.fromAction(() -> {
            // Same folder as PromotionPageDownloader's page caches; each entry is a page id.
            final File folder = new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_promotion_page");
            // Listing must happen before the delete, since the page ids come from the folder's
            // entries. A missing or unreadable folder gives null, and only the delete is done.
            final String[] pageIds = folder.list();
            if (pageIds != null) {
                for (String pageId : pageIds) {
                    QuickLaunchPreferenceHelper.QuickLaunchSettings.removePromotionPageValue(pageId);
                }
            }
            FileUtils.deleteQuietly(folder);
        }).subscribeOn(Schedulers.io());
    }
}
