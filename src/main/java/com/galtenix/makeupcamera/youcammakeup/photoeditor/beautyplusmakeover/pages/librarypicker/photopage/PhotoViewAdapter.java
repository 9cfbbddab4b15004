/*
 * Backs a RecyclerView grid of the photos in one album, optionally preceded by a single ad header
 * slot. loadAlbum queues an AlbumLoadTask that reads photo ids from the cache DAO off the main
 * thread. On the main thread the task then rebuilds the photo list, puts the EMPTY sentinel first
 * when an ad should show, notifies the view and scrolls. Binding turns each entry into either the
 * one shared header view, which hosts the AdController's ad, or a PhotoItemView whose thumbnail
 * loads on the global thumbnail executor. Select mode, selectability and selected ids live in the
 * adapter and are reapplied on every bind, and onDestroy releases the ad controller and scroll
 * listener.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSelectPhotoEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ThumbnailLoadTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.libraryview.ItemViewTag;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdInfoHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdListenerStub;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppLogger;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ClickDebouncer;
import com.pfAD.AdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class PhotoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdInfoHelper.AdCallback {
    /**
     * A single-thread pool shared by all adapters, so album loads run one at a time in the order
     * queued and a later loadAlbum's result is applied after an earlier one's.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);

    private final Activity activity;
    private final ThreadPoolExecutor loadExecutor;
    private final List<PhotoItem> photos;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final ArrayList<Long> selectedAlbumIds;
    private boolean selectMode;
    private boolean selectable;

    private final PhotoView photoView;
    /**
     * Inflated once in the constructor and reused for every header holder, so at most one header
     * can be attached at a time.
     */
    private final FrameLayout headerView;

    private AdController adController;
    private boolean adEnabled;
    private boolean adShown;
    private boolean tileAdPending;

    private final AdListenerStub adListener = new AdListenerStub() {
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Fires only while a tile ad impression is pending and the header row (position 0) is
            // the first visible item; clearing the flag makes the event go out once per pending
            // impression.
            if (tileAdPending && photoView.getFirstVisiblePosition() == 0) {
                new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.AD_SHOW, YMKSelectPhotoEvent.Page.NONE)
                        .setAdSource("tile").send();
                Log.debug("AdImpression", "send tile show in onScroll");
                tileAdPending = false;
            }
        }
    };

    /**
     * The adEnabled argument only gates whether the header slot is inserted (see shouldShowAd),
     * while whether the ad controller is created at all depends on the static
     * AdController.isAdEnabled().
     */
    PhotoViewAdapter(Activity activity, PhotoView photoView, boolean adEnabled) {
        this.activity = activity;
        this.photoView = photoView;
        loadExecutor = Globals.getInstance().getThumbnailExecutor();
        photos = new ArrayList<>();
        selectedAlbumIds = new ArrayList<>();
        this.adEnabled = adEnabled;
        this.photoView.addOnScrollListener(scrollListener);

        headerView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.library_photo_banner_header, photoView, false);
        if (AdController.isAdEnabled()) {
            initAd();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the shared headerView; logging when it already has a parent
        // records the case where RecyclerView tries to attach it a second time.
        if (viewType == ViewType.TYPE_HEADER) {
            if (headerView.getParent() != null) {
                Log.e("fabric PhotoViewAdapter", "", new Throwable("TYPE_HEADER, headerView's parent is not null."));
            }
            return new PhotoViewHolder(headerView);
        } else {
            PhotoItemView photoItemView = new PhotoItemView(photoView.getContext(), null);
            if (photoItemView.getParent() != null) {
                Log.e("fabric PhotoViewAdapter", "", new Throwable("photoItemView's parent is not null."));
            }
            return new PhotoViewHolder(photoItemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item rows get state, selection and fresh debounced listeners on each bind; the header
        // row only has its ad container attached the first time, while the controller has no ad
        // view yet.
        if (holder.getItemViewType() != ViewType.TYPE_HEADER) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            PhotoItemView view = photoHolder.getPhotoItemView();
            initItemState(view, getPhoto(position));
            final PhotoViewAdapter adapter = this;
            // Listeners go through the holder rather than capturing position, so a click reports
            // the holder's current adapter position even after items shift.
            view.setOnClickListener(new ClickDebouncer().wrap(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.handleItemClick(photoHolder, v);
                }
            }));
            view.setOnLongClickListener(new ClickDebouncer().wrap(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return adapter.handleItemLongClick(photoHolder, v);
                }
            }));
        } else if (adController.getAdView() == null) {
            adController.attachAdContainer(headerView, R.id.library_photo_ad_container);
            adController.setAdListener(adListener);
        }
    }

    private void handleItemClick(PhotoViewHolder holder, View v) {
        // A negative adapter position means the holder no longer maps to an item, for example
        // during a pending data change, so the click is dropped.
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    private boolean handleItemLongClick(PhotoViewHolder holder, View v) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(holder.getAdapterPosition());
        }
        // Returning true reports the long press as handled whether or not a listener is set; the
        // position passed on is not checked here.
        return true;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header is detected by identity against the EMPTY sentinel, which applyPhotos only
        // ever inserts at index 0.
        if (isValidPosition(photos, position) && photos.get(position) == PhotoItem.EMPTY) {
            return ViewType.TYPE_HEADER;
        }
        return ViewType.TYPE_ITEM;
    }

    boolean isAdPosition(int position) {
        return isValidPosition(photos, position) && photos.get(position) == PhotoItem.EMPTY;
    }

    private static boolean isValidPosition(Collection<PhotoItem> collection, int position) {
        // Guards against empty lists and out-of-range positions, so both callers treat such
        // positions as ordinary items rather than throwing.
        return !CollectionUtils.isEmpty(collection) && position >= 0 && position < collection.size();
    }

    void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Creates the controller, starts the first ad load and fades the ad in once shown.
     */
    void initAd() {
        adController = new AdController();
        adController.init(activity, this, AdInfoHelper.getAdConfig(), true);
        adController.loadAd(adListener);
        adController.setAnimationType(AdController.AnimationType.FADE_IN);
        adShown = true;
    }

    /**
     * Clearing the list removes the header sentinel too, so the header only returns on the next
     * album load.
     */
    void resetList() {
        photos.clear();
        notifyDataSetChanged();
        showAd();
    }

    private void showAd() {
        if (adController == null) {
            return;
        }
        AdInfo info = adController.getAdInfo();
        // Nothing is reloaded unless ad info exists and reports it needs a reload; otherwise the
        // current ad stays as is.
        if (info == null || !info.needsReload()) {
            return;
        }

        adShown = false;
        adController.setRefreshing(true);
        adController.reset();
        adController.loadAd(adListener);
        adController.start();
    }

    void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }

    void pauseAd() {
        if (adController != null) {
            adController.pause();
        }
    }

    public void onDestroy() {
        if (adController != null) {
            adController.destroy(activity);
        }

        if (photoView != null) {
            photoView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Position is the scroll target applied after the new list is in place, indexed against that
     * list including any header slot.
     */
    void loadAlbum(long albumId, int position) {
        AppLogger.log("PhotoViewAdapter", "resetPhotoList albumId:" + albumId);
        new AlbumLoadTask(this, albumId, position).executeOnExecutor(executor);
    }

    public PhotoItem getPhoto(int position) {
        // An empty list yields the NONE item instead of throwing; a non-empty list with an
        // out-of-range position still throws from get.
        if (photos.isEmpty()) {
            return PhotoItem.NONE;
        }
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getPhoto(position).getId();
    }

    /**
     * Selection visuals are refreshed before the early return, so toggling select mode or
     * selection updates a row without restarting its thumbnail load.
     */
    private void bindItem(PhotoItemView photoItemView, PhotoItem photoItem) {
        PhotoItem lastItem = photoItemView.getItem();
        applySelectMode(photoItemView);
        updateSelected(photoItemView, photoItem);
        applyCheckable(photoItemView);

        // Same item already loaded or loading: keep the running thumbnail task
        if (lastItem.getId() == photoItem.getId() && (lastItem.getState() == ItemViewTag.ItemState.Loaded || lastItem
                .getState() == ItemViewTag.ItemState.Loading)) {
            return;
        }

        // A recycled view may still have a task loading a different photo; cancelling it first
        // keeps that old thumbnail from landing on the new item.
        cancelLoading(photoItemView);

        photoItemView.setItem(photoItem);
        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoItemView, photoItem);
        loadTask.executeOnExecutor(loadExecutor);
        // The task is stored on the view so a later bind can cancel it.
        photoItemView.itemData = loadTask;
    }

    private static void cancelLoading(PhotoItemView photoItemView) {
        // cancel(true) also requests interruption of a task that is already running; the reference
        // is cleared so a second cancel does nothing.
        if (photoItemView != null && photoItemView.itemData != null) {
            photoItemView.itemData.cancel(true);
            photoItemView.itemData = null;
        }
    }

    private boolean shouldShowAd() {
        // Needs the per-adapter flag, a controller and loaded ad info; then either the force-show
        // flag or an actual ad decides.
        if (!adEnabled || adController == null || adController.getAdInfo() == null) {
            return false;
        }
        return AdController.isForceShowAd() || adController.getAdInfo().hasAd();
    }

    private void initItemState(PhotoItemView photoItemView, PhotoItem photoItem) {
        // A fresh view has no item yet, so the incoming item is set in Init state. For a new view
        // bound to id 42, bindItem then sees lastItem id 42 equal to 42 but state Init, not Loaded
        // or Loading, so it still starts the load.
        if (photoItemView.getItem() == null) {
            photoItem.setState(ItemViewTag.ItemState.Init);
            photoItemView.setItem(photoItem);
        }
        bindItem(photoItemView, photoItem);
    }

    private void applyCheckable(PhotoItemView photoItemView) {
        // The zoom button shows only when items are selectable and select mode is off: selectable
        // false hides it, true with select mode off shows it, true with select mode on hides it.
        if (!selectable) {
            photoItemView.setZoomButtonVisible(false);
        } else {
            photoItemView.setZoomButtonVisible(!selectMode);
        }
    }

    private void applySelectMode(PhotoItemView photoItemView) {
        photoItemView.setSelectIconVisible(selectMode);
    }

    private void updateSelected(PhotoItemView photoItemView, PhotoItem photoItem) {
        // Selection is matched on the item's photo id, which AlbumLoadTask sets equal to its id.
        if (!selectedAlbumIds.isEmpty()) {
            photoItemView.setSelected(selectedAlbumIds.contains(photoItem.getPhotoId()));
        } else {
            photoItemView.setSelected(false);
        }
    }

    public ArrayList<Long> getSelectedIds() {
        // Returns the live list, so callers see later changes and their changes affect binding.
        return selectedAlbumIds;
    }

    public void addSelectedId(long id) {
        // The contains check keeps ids unique, so a single remove takes an id out fully.
        if (!selectedAlbumIds.contains(id)) {
            selectedAlbumIds.add(id);
        }
    }

    void removeSelectedId(long id) {
        // The primitive long cannot narrow to remove(int), so it boxes to Long and removes by
        // value, not by index.
        selectedAlbumIds.remove(id);
    }

    void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Any change of mode, on or off, drops the current selection.
        selectedAlbumIds.clear();
    }

    void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @FunctionalInterface
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null for the header holder built from a plain View; onBindViewHolder reads it only for
         * item rows.
         */
        private PhotoItemView photoItemView;

        PhotoItemView getPhotoItemView() {
            return photoItemView;
        }

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }

        public PhotoViewHolder(PhotoItemView itemView) {
            super(itemView);
            photoItemView = itemView;
        }
    }

    private static final class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoItem>> {
        /**
         * A weak reference keeps the background load from holding the adapter; if it is gone when
         * the result arrives, the result is discarded.
         */
        final WeakReference<PhotoViewAdapter> adapterRef;
        final long albumId;
        final int position;

        private AlbumLoadTask(PhotoViewAdapter adapter, long albumId, int position) {
            adapterRef = new WeakReference<>(adapter);
            this.albumId = albumId;
            this.position = position;
        }

        @Override
        protected ArrayList<PhotoItem> doInBackground(Void... params) {
            AppLogger.log("PhotoViewAdapter", "doInBackground albumId:" + albumId);
            ArrayList<PhotoItem> photoList = new ArrayList<>();
            // Runs on the shared executor's thread, so the DAO query stays off the main thread;
            // each id becomes both arguments of its PhotoItem.
            long[] photoIds = AppDatabases.getCacheDao().getPhotoIds(albumId);
            for (long pId : photoIds) {
                photoList.add(new PhotoItem(pId, pId));
            }
            return photoList;
        }

        @Override
        protected void onPostExecute(ArrayList<PhotoItem> photoItems) {
            applyPhotos(photoItems);
        }

        protected void applyPhotos(ArrayList<PhotoItem> photoItems) {
            // Runs on the main thread after the load. With an ad and three photo ids the list
            // becomes four entries: the header at 0, then the photos at 1 to 3.
            PhotoViewAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.photos.clear();
                // The first slot holds the ad header when an ad is to be shown
                if (adapter.shouldShowAd()) {
                    adapter.photos.add(PhotoItem.EMPTY);
                }
                adapter.photos.addAll(photoItems);
                AppLogger.log("PhotoViewAdapter", "mPhotoList size:" + adapter.photos.size());
                adapter.notifyDataSetChanged();
                // Scrolling follows the notify so the target position exists in the new list.
                adapter.photoView.getLayoutManager().scrollToPosition(position);
            }
        }
    }

    /**
     * The header is 0 and items are 1; these values are what getItemViewType returns and what
     * createPhotoViewHolder and onBindViewHolder compare against.
     */
    private interface ViewType {
        int TYPE_ITEM = 1;
        int TYPE_HEADER = 0;
    }
}
