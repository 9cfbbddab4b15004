/*
 * A listener attached to a look's download task. When the task ends it sends one tracking event
 * with the source, guid and look type it was made with, marked true on success and false on error.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.tracking;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDownloadLookEvent;
import com.pf.common.network.task.NetworkTask;

/**
 * Reports how a look's download ended, with where it was started from.
 */
public final class LookDownloadRequest implements NetworkTask.Listener {
    /**
     * Set once at creation and reused for whichever callback fires.
     */
    private final YMKDownloadLookEvent.Source source;
    private final String guid;
    private final String lookType;

    private LookDownloadRequest(YMKDownloadLookEvent.Source source, String guid, String lookType) {
        this.source = source;
        this.guid = guid;
        this.lookType = lookType;
    }

    public static LookDownloadRequest create(YMKDownloadLookEvent.Source source, String guid, String lookType) {
        return new LookDownloadRequest(source, guid, lookType);
    }

    @Override
    public void onDone(NetworkTask task) {
        new YMKDownloadLookEvent(source, guid, lookType, true).send();
    }

    @Override
    public void onError(NetworkTask task, Throwable error) {
        // Only the failure is reported, not the error itself.
        new YMKDownloadLookEvent(source, guid, lookType, false).send();
    }
}
