/*
 * A grid adapter that shows the photos of one album. loadPhotoList runs a PhotoListLoader on
 * PhotoLoadExecutors.EXECUTOR to read photo ids, photo rows and thumbnail records from the
 * databases off the main thread. It then applies the result on the main thread by refilling
 * photoList and notifying. Each cell holds a PhotoItemView whose thumbnail is loaded by a
 * ThumbnailLoadTask on the image executor. The task is stored on the view so it can be cancelled
 * when the cell is rebound to another photo. Taps are debounced and reported as adapter positions.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.photopicker;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.beautycircle.controller.adapter.AdapterViewHolder;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ThumbnailLoadTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage.PhotoItemView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage.PhotoLoadExecutors;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.libraryview.ItemViewTag;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppLogger;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

final class PhotoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final ThreadPoolExecutor executor;
    private final List<PhotoItem> photoList;

    private OnItemClickListener itemClickListener;

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    PhotoViewAdapter(Activity activity) {
        super();
        this.activity = activity;
        // Thumbnail decoding uses the shared image executor, which is separate from the executor
        // that loads the list.
        this.executor = Globals.getInstance().getImageExecutor();
        this.photoList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_photo_cardview, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
        final PhotoItem item = getPhoto(position);
        initPhotoItem(photoHolder.thumbnailView, item);

        // A new debounced listener is attached on every bind. It reads the holder's position at
        // click time, not the position it was bound with.
        photoHolder.thumbnailView.setOnClickListener(new ClickDebouncer().wrap(
                view -> PhotoViewAdapter.this.onItemClicked(photoHolder, view)));
    }

    private void onItemClicked(PhotoViewHolder photoHolder, View view) {
        // The position is negative while the holder is detached from the data, and such clicks are
        // dropped.
        if (photoHolder.getAdapterPosition() < 0) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(photoHolder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clears in place, because the same final list is refilled by PhotoListLoader.apply.
     */
    void clearPhotos() {
        photoList.clear();
        notifyDataSetChanged();
    }

    /**
     * The task reads the databases on the loader executor. The transform on CallingThread.MAIN
     * runs apply on the main thread, so photoList and the notifications are touched only there.
     * The returned future completes after the adapter has been updated.
     */
    ListenableFuture<List<PhotoItem>> loadPhotoList(long albumId) {
        AppLogger.log("PhotoViewAdapter", "loadPhotoList albumId:" + albumId);
        PhotoListLoader photoListLoader = new PhotoListLoader(this, albumId);
        ListenableFutureTask<List<PhotoItem>> task = ListenableFutureTask.create(photoListLoader);
        PhotoLoadExecutors.EXECUTOR.execute(task);
        return Futures.transform(task, photoListLoader, CallingThread.MAIN);
    }

    public PhotoItem getPhoto(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getPhoto(position).getId();
    }

    /**
     * Does nothing when the view already shows this photo id in the Loaded or Loading state, so a
     * rebind does not restart the decode. Otherwise it cancels the view's previous task, attaches
     * the new item, and starts a thumbnail task. The task is stored on the view for later
     * cancellation.
     */
    private void bindPhotoItem(PhotoItemView itemView, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.photopicker.PhotoItem photoItem) {
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage.PhotoItem item = itemView.getItem();

        if (item.getId() == photoItem.getId()
                && (item.getState() == ItemViewTag.ItemState.Loaded || item.getState() == ItemViewTag.ItemState.Loading)) {
            return;
        }
        cancelPendingLoad(itemView);
        itemView.setItem(photoItem);
        ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(itemView, photoItem);
        thumbnailLoadTask.executeOnExecutor(executor);
        itemView.itemData = thumbnailLoadTask;
    }

    /**
     * A view with no stored task is skipped. Otherwise the task is cancelled with interruption and
     * its reference cleared, so it is not cancelled twice.
     */
    private static void cancelPendingLoad(PhotoItemView itemView) {
        if (itemView == null || itemView.itemData == null) {
            return;
        }
        itemView.itemData.cancel(true);
        itemView.itemData = null;
    }

    /**
     * The first time a view is bound, the item is marked Init and attached so that getItem is not
     * null. bindPhotoItem then sees the same id in the Init state, which is neither Loaded nor
     * Loading, and starts the load.
     */
    private void initPhotoItem(PhotoItemView pictureItemView, PhotoItem item) {
        if (pictureItemView.getItem() == null) {
            item.setState(ItemViewTag.ItemState.Init);
            pictureItemView.setItem(item);
        }
        bindPhotoItem(pictureItemView, item);
    }

    static class PhotoViewHolder extends AdapterViewHolder {
        private final PhotoItemView thumbnailView;

        /**
         * The PhotoItemView is created in code and added inside the card from the inflated layout.
         */
        PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = new PhotoItemView(itemView.getContext(), null);
            CardView cardView = (CardView)itemView.findViewById(R.id.photo_library_cardView);
            cardView.addView(thumbnailView);
        }
    }

    /**
     * One object plays both roles: as a Callable it reads the list on a background thread, and as
     * a Function it is applied on the main thread. The weak reference keeps a pending load from
     * holding the adapter alive. If the adapter is gone, apply just passes the list through.
     */
    private static final class PhotoListLoader implements Callable<List<PhotoItem>>, Function<List<PhotoItem>, List<PhotoItem>> {
        final WeakReference<PhotoViewAdapter> adapterRef;
        final long albumId;

        private PhotoListLoader(PhotoViewAdapter adapter, long albumId) {
            adapterRef = new WeakReference<PhotoViewAdapter>(adapter);
            this.albumId = albumId;
        }

        @Override
        public List<PhotoItem> call() throws Exception {
            AppLogger.log("PhotoViewAdapter", "call albumId:" + albumId);
            final List<PhotoItem> photoList = new ArrayList<PhotoItem>();

            // Ids come from the cache DAO, photo rows from the info DAO, and thumbnail records
            // from the settings DAO by the photo's file id. A photo missing either row is skipped,
            // so the result can be shorter than photoIds.
            final long[] photoIds = AppDatabases.getCacheDao().getPhotoIds(albumId);
            final PhotoDao dao = AppDatabases.getSettingsDao();
            for (long photoId : photoIds) {
                // Photo
                final com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Photo photo = AppDatabases.getInfoDao().getPhoto(photoId);
                if (photo == null) {
                    continue;
                }

                // Thumbnail
                final PhotoRecord thumbnail = dao.getRecord(photo.getFileId());
                if (thumbnail == null) {
                    continue;
                }

                photoList.add(new PhotoItem(photo, thumbnail));
            }

            // The returned list is unmodifiable, so apply copies it into the adapter's own list.
            return Collections.unmodifiableList(photoList);
        }

        @Override
        public List<PhotoItem> apply(List<PhotoItem> photoItems) {
            final PhotoViewAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.photoList.clear();
                adapter.photoList.addAll(photoItems);
                AppLogger.log("PhotoViewAdapter", "mPhotoList size:" + adapter.photoList.size());
                adapter.notifyDataSetChanged();
            }
            return photoItems;
        }
    }

    static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingItemDecoration(int dimenResId) {
            this.spacing = ResourceUtils.getDimensionPixelSize(dimenResId);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each side gets half the spacing, so two neighbouring cells together are a full
            // spacing apart, while the outer edges get only half. With 8 px each side gets 4.
            // Integer division drops a pixel on odd values, so 9 px also gives 4 per side.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.top = spacing / 2;
        }
    }
}
