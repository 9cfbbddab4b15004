/*
 * An ArrayAdapter that loads one category's films page by page and binds each row to a FilmView.
 * loadFilms first requests a film status response. It then requests a page of 16 films keyed on
 * the current count, and on the main thread appends the page to the adapter, the films list and
 * the id lookup. getView starts the next load when the last row is drawn and more may exist. An
 * item click looks up the film by the view's id and opens either the video player or an
 * ACTION_VIEW link, then logs the choice and marks the category viewed. After release, pages that
 * arrive late are not added.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Intent;
import android.net.Uri;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventLogger;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.BeautyTipCategoryActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.VideoPlaybackActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.network.CachedRequest;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilmAdapter extends ArrayAdapter<FilmEntity>
{
    static public float scale = 1.0f;

    private BaseFragmentActivity activity;
    private final List<FilmEntity> films;
    private final long categoryId;
    private final NetworkTaskManager2 taskManager;
    private final boolean alwaysNetwork;
    /**
     * Turns false once a page comes back empty. After that, getView stops asking for more pages.
     */
    private boolean hasMore = true;
    private final View.OnClickListener headerClickListener;
    /**
     * One listener is shared by every FilmView that getView creates. It finds the film through the
     * view's stored id.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FilmView filmView = (FilmView) v;
            Long filmId = filmView.getFilmId();
            FilmEntity film = filmsById.get(filmId);
            if (null == film) {
                return;
            }

            // Requests the film's strings in the background and drops both the result and any
            // error. The click goes on without waiting.
            RequestBuilderHelper.requestFilmStrings(filmId).buildOn(NetworkSchedulers.getScheduler(), io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

            // Only the source "Youtube" goes to the in-app player. The film list and the chosen
            // film are passed through the StatusManager singleton, not as intent extras.
            if(film.getSource() != null && film.getSource().equals("Youtube")) {
                StatusManager.getInstance().setFilmList(films);
                StatusManager.getInstance().setCurrentFilm(film);

                // 啟動 Video Player
                Intent intent = new Intent(activity, VideoPlaybackActivity.class);
                activity.startActivity(intent);
            } else {
                // Any other film needs a link URI with a path. Without one, the click returns
                // before logging, so no event is sent and the category is not marked viewed.
                if(film.getLinkUri()!=null && film.getLinkUri().getPath()!=null) {
                    String url = film.getLinkUri().toString();
                    Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(download);
                } else {
                    return;
                }
            }

            // Flurry event: log the selected film.
            new EventLogger(Long.toString(categoryId), Long.toString(film.getId())).send();
            // The time saved here is what updateNewBadge compares ids against, so marking the
            // category viewed changes which badges show.
            markCategoryViewed();
        }
    };
    /**
     * Maps each film id to its entity. It is filled in loadFilms and set to null by release.
     */
    private LongSparseArray<FilmEntity> filmsById;
    /**
     * Holds the item count at which the last page load started. This stops getView from starting a
     * second load for the same end of the list when the last row is drawn again.
     */
    private int loadedCount;
    private boolean released;

    public FilmAdapter(BaseFragmentActivity activity, long categoryId, boolean alwaysNetwork, View.OnClickListener headerClickListener) {
        super(activity, 0);

        this.activity = activity;
        this.categoryId = categoryId;
        this.headerClickListener = headerClickListener;

        films = new ArrayList<>();

        taskManager = NetworkTaskManager2.getInstance();
        this.alwaysNetwork = alwaysNetwork;

        filmsById = new LongSparseArray<>();
        loadedCount = 0;
        released = false;
    }

    public void release()
    {
        activity = null;
        if (filmsById != null) {
            filmsById.clear();
            filmsById = null;
        }
        released = true;
    }

    public void markCategoryViewed() {
        FilmNavigator.saveCategoryTime(BeautyTipCategoryActivity.CATEGORY_TYPE, categoryId);
    }

    /**
     * The future completes with the page, which may be empty, or fails with the error. The chain
     * runs the status request, then fetchFilms, then the lifecycle hang-up tied to the activity,
     * then delivery on the main thread.
     */
    public ListenableFuture<Collection<FilmEntity>> loadFilms() {
        final SettableFuture<Collection<FilmEntity>> future = SettableFuture.create();
        Disposable loadFilmsDisposable = buildFeedObservable().flatMap(new Function<FilmResponse, SingleSource<Collection<FilmEntity>>>() {
            @Override
            public SingleSource<Collection<FilmEntity>> apply(FilmResponse filmResponse) throws Exception {
                return fetchFilms(filmResponse);
            }
        })
                .compose(RxHangUpSingle.create(ActivityUtils.asLifecycle(activity)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Collection<FilmEntity>>() {
            @Override
            public void accept(Collection<FilmEntity> result) throws Exception {
                // Once released, a result is not added to the adapter, but the future is still
                // completed.
                if (!released) {
                    if (CollectionUtils.isEmpty(result)) {
                        hasMore = false;

                        // The toast shows only when the very first page is empty. An empty later
                        // page just ends the paging quietly.
                        if (getCount() == 0) {
                            ToastUtils.show(R.string.more_coming_soon);
                        }
                    }
                    else {
                        for (FilmEntity entity : result) { // update filmsById
                            Long id = entity.getId();
                            if (filmsById != null) {
                                filmsById.put(id, entity);
                            }

                            films.add(entity);
                        }
                        // addAll fills the adapter's own items, which getCount and getItem read.
                        // films is kept alongside as the list handed to StatusManager.
                        addAll(result);
                    }
                }

                future.set(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The error type comes from the cause, not the wrapper. openFilmList then clears
                // the adapter and shows the network error.
                Throwable cause = throwable.getCause();
                String errorType = YMKNetworkAPI.getErrorType(cause);
                openFilmList(errorType);
                future.setException(throwable);
            }
        });
        // The subscription is registered with the activity so that it is disposed along with it.
        activity.addDisposable(loadFilmsDisposable);
        return future;
    }

    private Single<FilmResponse> buildFeedObservable() {
        return new NetworkCacheRequests.FilmStatusCacheRequest()
                .withActivity(activity).build();
    }

    private SingleSource<Collection<FilmEntity>> fetchFilms(FilmResponse filmResponse) {
        // The page value is the count plus one. For example, after one page of 16 items the
        // request asks for page 17 with size 16.
        int page = getCount() + 1;
        CachedRequest<Collection<FilmEntity>> requestBuilder = new NetworkCacheRequests.FilmListCacheRequest(filmResponse, categoryId, page, 16).withActivity(activity);

        // When set, this skips the cache and always goes to the network.
        if (alwaysNetwork) {
            requestBuilder.setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }
        return requestBuilder.build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FilmView filmView;

        // A recycled view already has the click listener. Only a newly made FilmView gets it
        // attached.
        if (convertView != null)
        {
            filmView = (FilmView) convertView;
        }
        else
        {
            filmView = new FilmView(activity);
            filmView.setOnClickListener(itemClickListener);
        }

        // Reset the view if it is going to use for a new item.
        long filmId = filmView.getFilmId();

        FilmEntity film = getItem(position);

        if (film != null) {
            long id = film.getId();
            // A view is rebound only when its stored id differs from the item's id. Drawing the
            // same film again skips reloading the thumbnail and badge.
            if (filmId != id) {
                filmView.setFilmId(id);

                resetItemView(filmView);

                bindItem(film, filmView);
                updateNewBadge(id, filmView);
            }
        }

        // Detect the end of the list
        if (hasMore && position == getCount() - 1)
        {
            // Example: with 16 items and loadedCount 0, drawing row 15 sets loadedCount to 16 and
            // loads. If row 15 is drawn again before the page arrives, the counts match and no
            // second load starts.
            if (loadedCount != getCount())
            {
                loadedCount = getCount();
                loadFilms();
            }
        }

        return filmView;
    }

    public void updateNewBadge(Long itemId,  FilmView filmView)
    {
        // The badge shows when the film id is greater than the category time stored for this
        // category. For example, a stored value of 100 and an id of 120 shows it.
        long categoryTime = FilmNavigator.getCategoryTime(
                BeautyTipCategoryActivity.CATEGORY_TYPE, categoryId);
        filmView.setNewIconVisible(itemId > categoryTime);
    }

    private void resetItemView(FilmView filmView)
    {
        filmView.resetThumbnail();
        filmView.resetDescription();
    }

    private void bindItem(FilmEntity film, FilmView filmView)
    {
        // The thumbnail is center-cropped, and the default thumbnail shows as a placeholder until
        // the image loads.
        Glide.with(activity).load(Uri.parse(film.getThumbnailUri().toString()))
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(FilmView.getDefaultThumbnail())).into(filmView.getThumbnailView());

        filmView.setDescription(film.getDescription());
    }

    private void openFilmList(String errorType)
    {
        // Clear the temporary adapter to ensure pagination is right.
        clear();
        // The header click listener and the error type are passed on to the error display.
        FilmNavigator.showNetworkError(Globals.ActivityType.BeautyTipFilm, headerClickListener, errorType);
    }
}
