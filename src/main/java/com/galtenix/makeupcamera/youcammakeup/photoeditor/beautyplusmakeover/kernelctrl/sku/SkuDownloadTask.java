/*
 * Wraps a cancellable unit of work for one SKU as a prioritized runnable; run delegates to the
 * wrapped work. Identity is the SKU's guid, so a set or queue holding these treats two tasks for
 * the same SKU as one, whatever their priority. copyWithPriority re-wraps the same work and
 * metadata at a new priority.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.network.NetworkTaskManager;

final class SkuDownloadTask extends PrioritizedTask implements Runnable {
    private final CancellableTask work;
    private final SkuMetadata metadata;

    SkuDownloadTask(CancellableTask work, SkuMetadata metadata, NetworkTaskManager.TaskPriority priority) {
        super(priority);
        this.work = work;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        this.work.run();
    }

    SkuMetadata getMetadata() {
        return this.metadata;
    }

    // Tasks for the same SKU are equal, whatever their priority.
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof SkuDownloadTask) && TextUtils.equals(this.metadata.getGuid(), ((SkuDownloadTask) obj).metadata.getGuid());
    }

    @Override
    public int hashCode() {
        // Hashes the same guid that equals compares, so equal tasks always give equal hashes.
        return ActivityHelper.hash(this.metadata.getGuid());
    }

    void cancel() {
        // Any exception from the work's cancel is swallowed, so cancel never throws to its caller.
        try {
            this.work.cancel();
        } catch (Exception e) {
        }
    }

    static SkuDownloadTask copyWithPriority(SkuDownloadTask task, NetworkTaskManager.TaskPriority priority) {
        // The copy shares the original work object, so cancelling either task cancels both.
        return new SkuDownloadTask(task.work, task.metadata, priority);
    }

    abstract static class CancellableTask implements Cancellable, Runnable {
        /**
         * Volatile so that a cancel from one thread is seen by the thread running the work.
         * Nothing here stops run, so subclasses must poll isCancelled themselves.
         */
        private volatile boolean cancelled;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }
    }
}
