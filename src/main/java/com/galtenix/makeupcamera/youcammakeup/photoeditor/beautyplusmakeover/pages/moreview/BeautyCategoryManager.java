/*
 * Keeps the list of beauty categories for a category page, filling it first from the local
 * database and then from the network. The constructor starts a cached seeding task that writes
 * built-in categories into the database, and every load chains after it, so no query runs before
 * seeding finishes. refresh starts a local query and, when the network is available, a banner
 * request followed by a category request. Both results replace the same three collections on the
 * main thread and then notify the registered listeners. getCategoryItem builds a view for one
 * position in categoryIds order and gives it a bundled drawable or a cover loaded through Glide.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.BannerInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model.CategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model.CategoryEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeautyCategoryManager
{

    public static float defaultScale = 1.f;

    /**
     * Category ids in display order; getCategoryItem casts this to ArrayList and indexes it by
     * position, so it must stay an ArrayList.
     */
    private final Collection<Long>                           categoryIds = new ArrayList<>();
    /**
     * Entity per category id; each load result and reset clear and refill this together with
     * categoryIds and categoryItems as one unit.
     */
    private final Map<Long, CategoryEntity>               categoryInfos  = new HashMap<>();
    /**
     * Maps the cover URIs of built-in categories to bundled drawables, so those covers appear
     * without a download.
     */
    private final Map<URI, Integer>                          thumbnailResIds  = new HashMap<>();
    /**
     * CategoryInfo per id, built by toItem from the same entity stored in categoryInfos;
     * getCategoryItems hands out this live map.
     */
    private final Map<Long, CategoryInfo> categoryItems  = new HashMap<>();

    private final Activity activity;
    private final View.OnClickListener clickListener;
    /**
     * Because the task is cached, the constructor's subscription and every later andThen share a
     * single seeding run and its outcome.
     */
    private final Completable initTask;

    /**
     * Both disposables start already disposed, so reset can dispose them before any load has
     * begun.
     */
    private Disposable localLoadDisposable = Disposables.disposed();
    private Disposable networkDisposable = Disposables.disposed();
    /**
     * Cleared by reset; once network data arrives every later local result is ignored until then.
     */
    private boolean networkLoaded ;
    /**
     * Banner count from the last film response; requestCategories passes it as the size of the
     * category request.
     */
    private int bannerCount;
    /**
     * Null until the first banner response arrives, then replaced by a new map on each one;
     * getBanner reads it.
     */
    private Map<Long, BannerEntity> bannerMap;
    private final Collection<ChangeListener> listeners = new ArrayList<>();

    public BeautyCategoryManager(final Activity context,
                                 final View.OnClickListener clickListener)
    {
        this.activity = context;
        this.clickListener = clickListener;
        // These seven keys match the cover URLs in the seeded category data, so the built-in
        // categories bind their drawables in bindThumbnail.
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_hot.jpg"), R.drawable.banner_hot);
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_new.jpg"), R.drawable.banner_new);
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_summer.jpg"), R.drawable.banner_summer);
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_celebrity.jpg"), R.drawable.banner_celebrity);
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_work.jpg"), R.drawable.banner_work);
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_date.jpg"), R.drawable.banner_date);
        this.thumbnailResIds.put(URI.create("https://images.example/ymk/banner_party.jpg"), R.drawable.banner_party);

        this.initTask = buildInitTask();
        // Subscribing here starts seeding at once; later loads reuse the cached completion instead
        // of seeding again.
        this.initTask.subscribe(RxActions.noOp());
    }

    private Completable buildInitTask()
    {
        return Completable
                .fromAction((io.reactivex.functions.Action) () -> {
                    initCategoryDatabase();
                })
                .subscribeOn(AppContext.DATABASE_SCHEDULER)
                .cache();
    }

    // Seeds the built-in categories once per app version
    private void initCategoryDatabase() throws Exception
    {
        int defaultCategVersion = 0;
        // With the default of 0, a fresh install has no stored version, so seeding runs; for
        // example, stored 0 against versionCode 12 seeds, and once 12 is stored, later starts skip
        // it.
        int currentCategVersion = PreferenceHelper.getCategoryVersion(defaultCategVersion);

        int currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

        if (currentCategVersion != currentVersionCode) {
            // The version is stored after the insert, so if parsing or inserting throws, seeding
            // is retried on the next run.

            final String jsonStr ="{\"status\":\"OK\",\"categoryList\":[{\"categoryId\":20003,\"name\":\"Hot Makeups\",\"longName\":\"Hot Makeups\",\"coverImgURL\":\"https://images.example/ymk/banner_hot.jpg\",\"x\":37,\"y\":37,\"w\":1006,\"h\":540,\"textX\":62,\"textY\":62,\"textW\":955,\"textH\":93},{\"categoryId\":20004,\"name\":\"New\",\"longName\":\"New Makeups\",\"coverImgURL\":\"https://images.example/ymk/banner_new.jpg\",\"x\":37,\"y\":603,\"w\":488,\"h\":360,\"textX\":62,\"textY\":628,\"textW\":437,\"textH\":76},{\"categoryId\":20005,\"name\":\"Summer\",\"longName\":\"Summer Makeups\",\"coverImgURL\":\"https://images.example/ymk/banner_summer.jpg\",\"x\":555,\"y\":603,\"w\":488,\"h\":360,\"textX\":580,\"textY\":628,\"textW\":437,\"textH\":76},{\"categoryId\":20006,\"name\":\"Celebrity\",\"longName\":\"Celebrity Makeups\",\"coverImgURL\":\"https://images.example/ymk/banner_celebrity.jpg\",\"x\":37,\"y\":998,\"w\":488,\"h\":360,\"textX\":62,\"textY\":1023,\"textW\":437,\"textH\":76},{\"categoryId\":20007,\"name\":\"Work\",\"longName\":\"Makeups for Work\",\"coverImgURL\":\"https://images.example/ymk/banner_work.jpg\",\"x\":555,\"y\":998,\"w\":488,\"h\":360,\"textX\":580,\"textY\":1023,\"textW\":437,\"textH\":76},{\"categoryId\":20008,\"name\":\"Dating\",\"longName\":\"Makeups for Dating\",\"coverImgURL\":\"https://images.example/ymk/banner_date.jpg\",\"x\":37,\"y\":1391,\"w\":488,\"h\":360,\"textX\":62,\"textY\":1416,\"textW\":437,\"textH\":76},{\"categoryId\":20009,\"name\":\"Party\",\"longName\":\"Makeups for Party\",\"coverImgURL\":\"https://images.example/ymk/banner_party.jpg\",\"x\":555,\"y\":1391,\"w\":488,\"h\":360,\"textX\":580,\"textY\":1416,\"textW\":437,\"textH\":76}],\"totalCount\":7}";

            final JSONObject root = new JSONObject(jsonStr);

            final JSONArray categArr = root.getJSONArray("categoryList");

            // Each row is inserted with a 1-based position, categIdx + 1, so the first category in
            // the array gets position 1.
            for (int categIdx = 0, categCount = categArr.length(); categIdx < categCount; categIdx++) {
                final JSONObject rootObj = (JSONObject) categArr.get(categIdx);

                final CategoryEntity categ = new CategoryEntity(rootObj);

                CategoryDao.insert(AppContext.getWritableDatabase(), categIdx + 1, categ);
            }

            PreferenceHelper.setCategoryVersion(currentVersionCode);
        }
    }

    /**
     * Stops pending loads and empties the category data, so the next refresh starts from scratch
     * and local results are accepted again.
     */
    public void reset()
    {
        // The banner map and the listeners survive a reset.
        networkLoaded = false;
        categoryInfos.clear();
        categoryIds.clear();
        categoryItems.clear();
        // Disposing here keeps an in-flight result from reaching onLocalCategoriesLoaded or
        // onNetworkCategories after the lists were emptied.
        localLoadDisposable.dispose();
        networkDisposable.dispose();
    }

    public void refresh()
    {
        // The two loads run at the same time; whatever order they finish in, once the network
        // result is applied, any later local result is dropped.
        loadLocalCategories();
        loadNetworkCategories();
    }

    private void loadLocalCategories()
    {
        // Waits for seeding, runs the query on the database scheduler, and delivers the rows on
        // the main thread; on error the lists stay as they were.
        localLoadDisposable = initTask.observeOn(AppContext.DATABASE_SCHEDULER)
                .andThen(Single.fromCallable((Callable<Collection>) BeautyCategoryManager::queryLocalCategories))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onLocalCategoriesLoaded, RxSchedulers.ON_ERROR);
    }

    private static Collection queryLocalCategories() throws Exception
    {
        return CategoryDao.queryAll(AppContext.getReadableDatabase());
    }

    private void onLocalCategoriesLoaded(final Collection categories) throws Exception
    {
        if (networkLoaded) {
            return;
        }

        // Replaces the current lists and skips null entries.
        categoryInfos.clear();
        categoryItems.clear();
        categoryIds.clear();
        // The DAO returns a raw collection, and this cast assumes every element is a
        // CategoryEntity.
        for (final CategoryEntity category : (Collection<CategoryEntity>) categories) {
            if (category != null) {
                final long categoryId = category.getId();
                categoryInfos.put(categoryId, category);
                categoryItems.put(categoryId, toItem(category));
                categoryIds.add(categoryId);
            }
        }

        notifyListeners();
    }

    private void loadNetworkCategories()
    {
        // When offline, neither the spinner nor the lists are touched, so only local data is
        // shown.
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            return;
        }

        // doFinally in the chain below hides the spinner on success, on error and on disposal.
        showWaiting(true);
        // Order: seeding, then film status, then storeBanners, then the category request; the
        // chain is tied to the activity lifecycle before results move to the main thread.
        networkDisposable = initTask.andThen(new NetworkCacheRequests.FilmStatusCacheRequest().build(activity).fetch())
                .map(this::storeBanners)
                .flatMap((io.reactivex.functions.Function<FilmResponse, SingleSource<ContentResponse>>) rsp -> requestCategories(rsp))
                .compose(RxHangUpSingle.bind(ActivityUtils.lifecycleOf(activity)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> hideLoading())
                .subscribe(this::onNetworkCategories, this::onNetworkError);
    }

    // Fails the chain when the response carries no banners
    private FilmResponse storeBanners(final FilmResponse rsp) throws Exception
    {
        final Collection<BannerEntity> banners = rsp.getBanners();
        // A null or empty banner collection counts as 0.
        final int bannerCount = CollectionUtils.isEmpty(banners) ? 0 : banners.size();

        if (bannerCount <= 0) {
            // The exception goes to onNetworkError, so no category request is made and the lists
            // keep their local data.
            throw new IllegalArgumentException();
        }

        // A new map is built for each response; if two banners share an id, the later one replaces
        // the earlier.
        bannerMap = new ConcurrentHashMap<>(bannerCount);

        for (BannerEntity banner : banners) {
            bannerMap.put(banner.getId(), banner);
        }

        // Set only after the map is filled, so requestCategories always sees the size that matches
        // bannerMap.
        this.bannerCount = bannerCount;
        return rsp;
    }

    private static void hideLoading() throws Exception
    {
        showWaiting(false);
    }

    private void onNetworkCategories(final ContentResponse response) throws Exception
    {
        // Set before the lists are cleared, so an empty response still empties them and blocks
        // local data, and listeners are notified.
        networkLoaded = true;

        categoryInfos.clear();
        categoryItems.clear();
        categoryIds.clear();

        // Repeated ids are listed once in categoryIds, while the maps keep the last entity; ids 5,
        // 7, 5 give categoryIds [5, 7] and the second entity for id 5.
        for(CategoryEntity categoryItem: response.getCategories()) {
            Long id = categoryItem.getId();
            categoryInfos.put(id, categoryItem);
            categoryItems.put(id, toItem(categoryItem));

            if (!categoryIds.contains(id)) {
                categoryIds.add(id);
            }
        }

        notifyListeners();
    }

    private void onNetworkError(final Throwable throwable) throws Exception
    {
        // The error message is shown in a dialog whose buttons use the click listener passed to
        // the constructor.
        final String message = YMKNetworkAPI.getErrorMessage(throwable);
        showError(message);
    }

    private SingleSource<ContentResponse> requestCategories(final FilmResponse rsp)
    {
        // Requests page 1 with as many entries as the film response had banners.
        return new NetworkCacheRequests.RankingCacheRequest(rsp, 1, bannerCount).build(activity).fetch();
    }

    public int getCategoryCount()
    {
        // Counts distinct ids in categoryInfos.
        return categoryInfos.size();
    }

    /**
     * Returns the live map rather than a copy, so its contents change with the next load or reset.
     */
    public Map<Long, CategoryInfo> getCategoryItems()
    {
        return categoryItems;
    }

    public Collection<Long> getCategoryIds()
    {
        return categoryIds;
    }

    /**
     * Returns null when the position is past the end or its id has no entity; otherwise it builds
     * a new view on every call.
     */
    public BeautyCategoryItem getCategoryItem(final int position)
    {
        if (categoryIds.size() <= position) {
            return null;
        }

        final long categoryId = ((ArrayList<Long>) categoryIds).get(position);

        if (!categoryInfos.containsKey(categoryId)) {
            return null;
        }

        final BeautyCategoryItem item = new BeautyCategoryItem(activity);
        final CategoryEntity info = categoryInfos.get(categoryId);

        // Clearing first leaves a blank name if the entity turns out to be null.
        clearItem(item);

        if (info != null) {
            item.setCategoryItemId(info.getId());
            bindThumbnail(info, item);
        }

        return item;
    }

    private static void clearItem(final BeautyCategoryItem item)
    {
        item.reset();
        item.setCategoryName("");
    }

    private void bindThumbnail(final CategoryEntity categoryInfo,
                               final BeautyCategoryItem item)
    {
        // The id is captured so the asynchronous Glide callback can tell whether the view still
        // shows the same category.
        final long itemId = item.getCategoryItemId();

        final URI coverOnSvr = categoryInfo.getCoverUri();

        final Integer resId = thumbnailResIds.get(coverOnSvr);

        // Built-in covers come from bundled drawables instead of the network
        if (resId != null && item.getCategoryItemId() == itemId) {
            item.setThumbnail(resId);
            item.setCategoryName(categoryInfo.getName());
            // 0x99000000 is ARGB black with alpha 0x99, so the name gets a translucent dark shadow
            // over the cover.
            item.setTextShadow(0x99000000, 1.f, 2.f, 5.f);
            return;
        }

        Glide.with(activity)
                .asBitmap().load(coverOnSvr.toString())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Drops the bitmap when the activity fails the access check or the view
                        // now shows a different category id.
                        if (!AccessChecker.of(activity).pass()) return;
                        if (item.getCategoryItemId() != itemId) return;

                        item.setThumbnail(resource);
                        item.setCategoryName(categoryInfo.getName());
                        item.setTextShadow(0x99000000,
                                1.f,
                                2.f,
                                5.f);
                    }
                });

    }

    private static void showWaiting(final boolean show)
    {
        if (show) {
            FilmNavigator.showWaitingCursor(Globals.ActivityType.BeautyTipCategory,
                    R.id.beautyCategoryWaitingCursor);
        } else {
            // Hides the cursor only when it is not already hidden.
            if (!FilmNavigator.isWaitingCursorHidden(Globals.ActivityType.BeautyTipCategory)) {
                FilmNavigator.hideWaitingCursor(Globals.ActivityType.BeautyTipCategory);
            }
        }
    }

    private void showError(final String message)
    {
        FilmNavigator.showErrorDialog(Globals.ActivityType.BeautyTipCategory, clickListener, message);
    }

    public BannerInfo getBanner(final long categoryId) {
        // Null before the first banner response, or when that response had no banner for this
        // category id.
        return (bannerMap != null && bannerMap.containsKey(categoryId))?bannerMap.get(categoryId):null;
    }

    private static CategoryInfo toItem(CategoryEntity entity)
    {
        return new CategoryInfo(entity.getLongName(), entity.getImageBounds(), entity.getName(), entity.getTextBounds());
    }

    public void addListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes only the first matching listener, so a listener added twice stays registered once.
     */
    public void removeListener(ChangeListener listener)
    {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @FunctionalInterface
    public interface ChangeListener
    {
        void onChanged();
    }

    /**
     * Runs on the main thread after each load result; a listener that adds or removes listeners
     * inside onChanged makes this ArrayList iteration throw ConcurrentModificationException.
     */
    public void notifyListeners()
    {
        for (final ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }
}
