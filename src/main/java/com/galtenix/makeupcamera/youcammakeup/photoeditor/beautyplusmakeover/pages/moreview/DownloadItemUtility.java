package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;

/**
 * How makeup item downloads report back.
 */
public final class DownloadItemUtility {
    private DownloadItemUtility() {
    }

    /** Told of each item's download, on the main thread. */
    public interface Callback {
        void onProgress(MakeupItemMetadata item, double progress);

        void onError(MakeupItemMetadata item, Throwable throwable);

        void onComplete(MakeupItemMetadata item);
    }
}
