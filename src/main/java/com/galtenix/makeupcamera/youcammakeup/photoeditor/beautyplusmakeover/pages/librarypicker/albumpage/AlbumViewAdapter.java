/*
 * Supplies album rows to a RecyclerView and loads the album list and the thumbnails off the main
 * thread. loadAlbums runs LoadAlbumsTask on a single shared thread, and its result replaces the
 * list on the main thread and triggers a full refresh. Binding a row compares the row's current
 * item with the new one, and starts a thumbnail task on the app-wide pool only when something
 * relevant changed. Clicks are passed on by adapter position, and DividerDecoration draws a thin
 * line under each row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.albumpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyberlink.beautycircle.controller.adapter.BaseViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Album;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ThumbnailLoadTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.libraryview.ItemViewTag;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PhotoUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppLogger;
import com.pf.common.utility.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class AlbumViewAdapter extends RecyclerView.Adapter<AlbumViewAdapter.AlbumViewHolder>
{
    /**
     * One static thread shared by every adapter instance, so album loads run one at a time in the
     * order they were requested.
     */
    private final static ExecutorService executor = Executors.newFixedThreadPool(1);

    private final Context context;
    private final List<AlbumItem> albums;
    private final ThreadPoolExecutor thumbnailExecutor;
    /**
     * Each LoadAlbumsTask reads this when it is created, to decide whether the sample entry is
     * appended.
     */
    private final boolean showSampleAlbum;
    private OnItemClickListener itemClickListener = null;

    AlbumViewAdapter(final Context context)
    {
        this(context, true);
    }

    public AlbumViewAdapter(final Context context, final boolean showSampleAlbum)
    {
        this.context = context;
        this.thumbnailExecutor = Globals.getInstance().getThreadPoolExecutor();
        this.albums = new ArrayList<AlbumItem>();
        this.showSampleAlbum = showSampleAlbum;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_photo_cardview, parent, false);
        AlbumViewHolder vh = new AlbumViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position)
    {
        bindItem(holder.albumItemView, getAlbum(position));
        holder.albumItemView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // A holder that is being removed or is not yet laid out reports a negative
                // position; such taps are dropped instead of being passed on to getAlbum.
                if (holder.getAdapterPosition() < 0)
                {
                    return;
                }

                if (itemClickListener != null)
                {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return albums.size();
    }

    @Override
    public long getItemId(final int position)
    {
        AlbumItem item = getAlbum(position);
        // Stable ids must be unique per row; the sample entry uses -1.
        return item.getAlbumId();
    }

    public void setItemClickListener(final OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    public void loadAlbums()
    {
        // Each call starts a new task. Because the executor has a single thread, results are
        // applied in the same order as the calls.
        new LoadAlbumsTask(AlbumViewAdapter.this).executeOnExecutor(executor);
    }

    public AlbumItem getAlbum(final int position)
    {
        return albums.get(position);
    }

    private void bindItem(final AlbumItemView itemView, final AlbumItem item)
    {
        // A freshly created holder's view has no item yet. Giving it the new item in Init state
        // makes the check in updateItem see a state that is not loaded, so the first thumbnail
        // load starts.
        if (itemView.getItem() == null)
        {
            item.setState(ItemViewTag.ItemState.Init);
            itemView.setItem(item);
        }
        updateItem(itemView, item);

        // The sample album is shown with the bundled sample drawable.
        if (item.isSample())
        {
            ImageView imageView = itemView.getImageView();
            imageView.setImageResource(R.drawable.sample_thumbnail);
        }
    }

    private void updateItem(final AlbumItemView itemView, final AlbumItem item)
    {
        AlbumItem oldItem = itemView.getItem();
        AppLogger.log("AlbumViewAdapter","updateView AlbumItem name" + item.name);
        // Reloads when the thumbnail id or the photo count differs, or when the old item is
        // neither Loaded nor Loading. Example: rebinding a recycled row from an album with
        // thumbnail 12 to one with thumbnail 40 cancels the old task and starts a new one.
        // Rebinding an album that is already loaded, with the same thumbnail and count, does
        // nothing.
        if (oldItem.getThumbnailId() != item.getThumbnailId() || oldItem.getPhotoCount() != item.getPhotoCount() || (oldItem.getState() != ItemViewTag.ItemState.Loaded && oldItem.getState() != ItemViewTag.ItemState.Loading))
        {
            // Cancelling first keeps loadTask pointing only at the task for the item that is now
            // bound.
            cancelThumbnailTask(itemView);
            itemView.setItem(item);

            ThumbnailLoadTask loadTask = new ThumbnailLoadTask(itemView, item.getThumbnailId());
            loadTask.executeOnExecutor(thumbnailExecutor);
            itemView.loadTask = loadTask;
        }
    }

    private void cancelThumbnailTask(final AlbumItemView itemView)
    {
        if (itemView != null && itemView.loadTask != null)
        {
            // cancel(true) also interrupts the task's thread if the task is already running.
            itemView.loadTask.cancel(true);
            itemView.loadTask = null;
        }
    }


    private static final class LoadAlbumsTask extends AsyncTask<Void, Void, ArrayList<AlbumItem>>
    {
        /**
         * Held weakly so that a pending load does not keep the adapter alive.
         */
        final WeakReference<AlbumViewAdapter> adapterRef;
        final boolean sampleEnabled;

        private LoadAlbumsTask(final AlbumViewAdapter adapter)
        {
            this.adapterRef = new WeakReference<AlbumViewAdapter>(adapter);
            this.sampleEnabled = adapter.showSampleAlbum;
        }

        @Override
        protected ArrayList<AlbumItem> doInBackground(Void... params)
        {
            return queryAlbums(params);
        }

        protected ArrayList<AlbumItem> queryAlbums(Void... params)
        {
            AppLogger.log("AlbumViewAdapter","doInBackground start");
            // Sample album setup and the library refresh both run before the cached albums are
            // read.
            if (PhotoUtils.hasSampleAlbum())
            {
                PhotoUtils.initSampleAlbum();
            }
            PhotoUtils.refreshLibrary();

            ArrayList<AlbumItem> array = new ArrayList<AlbumItem>();
            List<Album> albums = AppDatabases.getCacheDao().getAlbums(true);
            if (sampleEnabled && PhotoUtils.hasSampleAlbum())
            {
                // The sample entry is appended after the cached albums, with id -1.
                albums.add(new Album(-1L, "Makeup Camera Pro  Sample", 0, -1L, -1L, null, 0L, true));
            }

            for (Album a : albums)
            {
                AlbumItem albumItem = new AlbumItem(a);
                AppLogger.log("AlbumViewAdapter","album name:" + albumItem.name + " album id:" + albumItem.albumId);
                array.add(albumItem);
            }

            AppLogger.log("AlbumViewAdapter","doInBackground end");
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumItem> result)
        {
            publishAlbums(result);
        }

        protected void publishAlbums(ArrayList<AlbumItem> album)
        {
            // The adapter may already have been garbage-collected
            AlbumViewAdapter adapter = adapterRef.get();
            if (null != adapter)
            {
                // Runs on the main thread through onPostExecute, so the list is replaced as a
                // whole and the RecyclerView is refreshed in one step.
                adapter.albums.clear();
                adapter.albums.addAll(album);
                AppLogger.log("AlbumViewAdapter","mAlbumList size:" + adapter.albums.size());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    class AlbumViewHolder extends BaseViewHolder
    {
        private AlbumItemView albumItemView;

        AlbumViewHolder(View v)
        {
            super(v);

            // Created with no item; bindItem assigns one on the first bind.
            albumItemView = new AlbumItemView(AlbumViewAdapter.this.context, null);

            // The item view is added inside the card from the inflated layout, and the card's
            // elevation is removed.
            CardView cardView = (CardView) v.findViewById(R.id.photo_library_cardView);
            cardView.addView(albumItemView);
            cardView.setCardElevation(0.0f);
        }
    }

    public static final class DividerDecoration extends RecyclerView.ItemDecoration
    {
        private int dividerHeight;
        private Paint dividerPaint;

        public DividerDecoration(int dimenResId)
        {
            this.dividerHeight = ResourceUtils.getDimensionPixelSize(dimenResId);
            this.dividerPaint = new Paint();
            this.dividerPaint.setColor(ResourceUtils.getColor(R.color.main_top_divider_line_color));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Only half the dimension is reserved below each row, using integer division: a 2px
            // dimension leaves 1px, and a 1px dimension leaves 0px.
            outRect.bottom = dividerHeight / 2;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
        {
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0; i < childCount; i++)
            {
                View child = parent.getChildAt(i);
                // Fills that reserved strip under each visible child, across the list's width
                // inside its horizontal padding.
                c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight / 2, dividerPaint);
            }
        }
    }

}
