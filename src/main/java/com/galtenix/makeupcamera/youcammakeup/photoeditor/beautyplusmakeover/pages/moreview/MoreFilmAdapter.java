/*
 * List adapter that pages the films of one category in from the network. The constructor adds any
 * films passed in and then requests the first page. getView requests the next page when the last
 * row is bound, and lastLoadCount limits this to one request per item count. Each request first
 * fetches film status, then a film list of FETCH_PAGE_SIZE entries, and appends it on the main
 * thread; an empty page stops paging. An error empties the list and shows a retry dialog, and
 * release drops the activity and the id index.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.app.Activity;
import android.net.Uri;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.BeautyTipCategoryActivity;
import com.pf.common.network.NetworkRequest;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collection;

public class MoreFilmAdapter extends ArrayAdapter<FilmEntity>
{
    private static final int FETCH_PAGE_SIZE      = 16;
    /**
     * Added to loadedCount for each loaded batch on top of the film count.
     */
    private static final int OFFSET_COUNT = 1;

    private Activity activity;
    private long categoryId;
    /**
     * When true, film list requests use ALWAYS_NETWORK instead of the default cache strategy.
     */
    private boolean alwaysNetwork;
    /**
     * Set to false by the first empty page and never set back, so paging stops for good.
     */
    private boolean hasMore = true;
    private int lastLoadCount;
    private View.OnClickListener clickListener;
    private NetworkTaskManager2 taskManager;
    private LongSparseArray<FilmEntity> filmsById;
    /**
     * Set to 0 by the constructor; each batch adds its size plus one, so 10 initial films give 11
     * and a following full page of 16 gives 28.
     */
    private int loadedCount = -1;

    public MoreFilmAdapter(final Activity activity,
                           final long categoryId,
                           final Collection<FilmEntity> films,
                           final View.OnClickListener clickListener,
                           final boolean alwaysNetwork)
    {
        super(activity, 0);

        loadedCount = 0;

        this.activity = activity;
        this.categoryId = categoryId;
        this.clickListener = clickListener;
        this.alwaysNetwork = alwaysNetwork;
        this.filmsById = new LongSparseArray<>();

    // With null films the adapter starts empty and loadedCount stays 0.
    if (films != null) {
            for (final FilmEntity film : films) {
                filmsById.put(film.getId(), film);
            }

            loadedCount = films.size() + 1;
            addAll(films);
        }

        taskManager = NetworkTaskManager2.getInstance();

        // Without a task manager no first page is requested and lastLoadCount stays 0, so binding
        // the last row of a non-empty list starts the first load.
        if (taskManager != null) {
            loadNextPage();
        }

        // Recorded after the first request, so the last-row view at the initial count does not
        // start a second load for the same page.
        lastLoadCount = taskManager != null ? getCount() : 0;
    }

    /**
     * After release the index is null, and onPageLoaded skips indexing through its null check.
     */
    public void release()
    {
        activity = null;

        if (filmsById != null) {
            filmsById.clear();
            filmsById = null;
        }

        FilmNavigator.release(BeautyTipCategoryActivity.PAGE_TYPE, categoryId);
    }

    private void loadNextPage()
    {
        // Each page needs a fresh film status response first; the chain is tied to the activity
        // lifecycle and delivers pages on the main thread.
        buildRequest().flatMap((io.reactivex.functions.Function<FilmResponse, SingleSource<Collection<FilmEntity>>>) response -> fetchPage(response))
                .compose(RxHangUpSingle.bind(ActivityUtils.lifecycleOf(activity)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, this::onPageError);
    }

    private Single<FilmResponse> buildRequest()
    {
        return new NetworkCacheRequests.FilmStatusCacheRequest().build(activity).fetch();
    }

    private SingleSource<Collection<FilmEntity>> fetchPage(FilmResponse rsp)
    {
        // The page argument comes from the current item count; 0 films request 1, and 16 films
        // request 17.
        final int page = getCount() + 1;

        final NetworkRequest<Collection<FilmEntity>> request = new NetworkCacheRequests.FilmListCacheRequest(
                rsp,
                categoryId,
                page,
                FETCH_PAGE_SIZE
        ).build(activity);

        if (alwaysNetwork) {
            request.setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        return request.fetch();
    }

    private void onPageLoaded(final Collection<FilmEntity> films) throws Exception
    {
        // A null or empty result is treated as the end of the list.
        if (CollectionUtils.isEmpty(films)) {
            hasMore = false;
            if (getCount() == 0) {
                // The toast appears only when the adapter has never shown a film.
                ToastUtils.show(R.string.more_coming_soon);
            }
        } else {
            for (final FilmEntity film : films) {
                final long key = film.getId();
                if (filmsById != null) {
                    filmsById.put(key, film);
                }
            }

            loadedCount += (films.size() + OFFSET_COUNT);

            addAll(films);
        }
    }

    private void onPageError(final Throwable throwable) throws Exception
    {
        // The message is taken from the cause of the throwable, not from the throwable itself.
        showError(YMKNetworkAPI.getErrorMessage(throwable.getCause()));
    }

    private static void resetItem(final FilmItemView itemView)
    {
        itemView.reset();
    }

    private void bindThumbnail(final FilmEntity film, final FilmItemView itemView)
    {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }

        Glide.with(activity)
                .load(Uri.parse(film.getThumbnailUri().toString()))
                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(FilmItemView.getDefaultThumbnail()))
                .into(itemView.getThumbnailView());

        itemView.setDescription(film.getDescription());
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final FilmItemView itemView;

        // Reused rows keep their old film id, which lets the check below skip rebinding.
        if (convertView != null) {
            itemView = (FilmItemView) convertView;
        } else {
            itemView = new FilmItemView(activity);
        }

        final long filmId = Long.valueOf(itemView.getFilmId());
        final FilmEntity film = getItem(position);

        if (film != null) {
            long key = film.getId();

            // Rebinding happens only when the row shows a different film, so scrolling back to the
            // same row neither reloads the thumbnail nor records the view again.
            if (filmId != key) {
                itemView.setFilmId(key);
                resetItem(itemView);
                bindThumbnail(film, itemView);
                reportView(itemView);
            }
        }

        // Reaching the last row loads the next page once per item count
        if (hasMore && position == getCount()  - 1) {
            if (lastLoadCount != getCount()) {
                lastLoadCount = getCount();
                loadNextPage();
            }
        }

        return itemView;
    }

    /**
     * Records one view statistic for this category each time a row is bound to a new film, then
     * clears the highlight.
     */
    private void reportView(final FilmItemView itemView)
    {
        taskManager.getStatistics().record(BeautyTipCategoryActivity.PAGE_TYPE, categoryId);
        itemView.setHighlighted(false);
    }

    private void showError(final String message)
    {
        // The adapter's items are cleared even when the dialog cannot be shown; filmsById keeps
        // its entries.
        clear();

        if (!AccessChecker.of(activity).pass()) {
            return;
        }

        // The retry container has to exist in the activity's layout, or no dialog is shown.
        final View container = activity.findViewById(R.id.videoPlaybackRetryDialogContainer);

        if (container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);
        FilmNavigator.showErrorDialog(Globals.ActivityType.BeautyTipOneFilm, clickListener, message);
    }
}
