/*
 * Starts look downloads and mirrors their progress and results in a RecyclerView's
 * LooksImageAdapter. createLookDownloadTask builds a high-priority, self-unzipping download and
 * starts it right away. LookAdapterUpdater keeps the list only weakly. Each of its update methods
 * fetches the adapter again and does nothing when the view is gone or holds some other adapter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.support.v7.widget.RecyclerView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDownloadLookEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.tracking.LookDownloadRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.NetworkTaskHandle;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.FileHelper;
import com.pf.common.utility.References;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Utilities to help downloading looks
 */
public class LookDownloadHelper {

    /**
     * The download is keyed by the item's download URI and filed under the LOOKS category. Its
     * listener records a download event with the CAM source, the guid and the type. The handle
     * returned belongs to a task that has already started.
     */
    public static NetworkTaskHandle createLookDownloadTask(MakeupItemMetadata metadata) {
        return LookNetworkTasks.LookDownload.newBuilder(metadata)
                .categoryId(CategoryType.getCategoryId(CategoryType.LOOKS))
                .unzip(true)
                .key(DownloadKey.Factory.create(metadata.getDownloadUri()))
                .build()
                .priority(NetworkTaskManager.TaskPriority.HIGH)
                .listener(LookDownloadRequest.create(YMKDownloadLookEvent.Source.CAM, metadata.getGuid(), metadata.getType()))
                .start();
    }

    /**
     * Holding the RecyclerView weakly lets it be collected while this updater lives on. After
     * that, every update becomes a no-op.
     */
    public static class LookAdapterUpdater {
        private Reference<RecyclerView> viewRef = References.emptyReference();

        public LookAdapterUpdater(RecyclerView view) {
            if (viewRef.get() != view) {
                viewRef = new WeakReference<>(view);
            }
        }

        /**
         * Returns null when the view has been collected or its adapter is not a LooksImageAdapter,
         * and callers skip the update in both cases.
         */
        private LooksImageAdapter getLooksAdapter() {
            RecyclerView view = viewRef.get();
            if (view == null)   { return null; }
            RecyclerView.Adapter adapter = view.getAdapter();
            return (adapter instanceof LooksImageAdapter) ? (LooksImageAdapter) adapter : null;
        }

        /**
         * The progress value is passed through unchanged, together with the view, so the adapter
         * can locate the item's row.
         */
        public void updateProgress(MakeupItemMetadata metadata, double progress) {
            LooksImageAdapter adapter = getLooksAdapter();
            if (adapter != null) {
                adapter.setDownloadProgress(metadata.getGuid(), viewRef.get(), progress);
            }
        }

        public void refreshLook(MakeupItemMetadata metadata) {
            LooksImageAdapter adapter = getLooksAdapter();
            if (adapter != null) {
                adapter.invalidateItem(metadata.getGuid());
                adapter.notifyDataSetChanged();
            }
        }
        
        /**
         * The look's download folder is deleted even when no adapter is reachable. Only the
         * adapter refresh depends on the view, and it redraws the whole list rather than one row.
         */
        public void deleteLookAndRefresh(MakeupItemMetadata metadata) {
            FileHelper.delete(new File(DownloadFolderHelper.getFolderPath(metadata)));
            LooksImageAdapter adapter = getLooksAdapter();
            if (adapter != null) {
                adapter.invalidateItem(metadata.getGuid());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
