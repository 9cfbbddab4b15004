/*
 * Starts the app's background fetches of SKU data and keeps at most one generic SKU download
 * running at a time. loadSkus fetches a film status response and fans out from it to the badge
 * state, the generic SKU download, brand order, banners, status and the makeup item tree, each
 * request handling its own result. The generic download's observable sits in a static reference
 * that is set before subscribing and cleared in doFinally. PreviewRequester pages preview SKU ids
 * from the network, and loadProductPreviews either starts it or restores ids saved by an earlier
 * fetch.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.app.Activity;
import android.text.TextUtils;

import com.cyberlink.beautycircle.model.Sku;
import com.cyberlink.beautycircle.model.network.NetworkCommon;
import com.cyberlink.beautycircle.model.network.NetworkProduct;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BannerRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MakeupItemRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PreferenceStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.BrandOrderCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerPrefs;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetSkuBrandOrderRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;
import com.perfectcorp.model.Model;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.rx.RxObservers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.SkuSessionIds;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

public final class SkuRequester {
    /**
     * Holds the running generic download; null means idle. downloadGenericSkus sets it with
     * compareAndSet, and onGenericDownloadFinished clears it.
     */
    private static final AtomicReference<io.reactivex.Observable<GenericSkuResult<String>>> genericDownloadRef = new AtomicReference<>();

    static void fetchBanners() {
        requestBanners();
    }

    public static void loadSkus(Activity activity) {
        // Everything below runs in the success callback; a failed film request is only logged, so
        // none of the follow-up requests are made.
        new CacheRequestBuilder().request().subscribe(new Consumer<FilmResponse>() {
            @Override
            public void accept(FilmResponse response) throws Exception {
                // While video consultation is enabled, this response updates no badges and starts
                // no downloads or follow-up requests.
                if (VideoConsultationUtility.isEnabled()) {
                    return;
                }
                NetworkTaskManager2.getInstance().getNewBadgeState().updateFromStatus(response);
                // Generic SKUs are downloaded only after the splash launch has completed; before
                // that, this response starts no download.
                if (SplashActivity.isLaunchCompleted()) {
                    if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled()) {
                        SkuRequester.downloadGenericSkus(response);
                    } else {
                        // The download is chained to the completion of loadSkuSets. On error only
                        // the logging handler runs, doOnComplete never fires, and no download
                        // starts.
                        SkuSetUnit.loadSkuSets().doOnComplete(() -> SkuRequester.downloadGenericSkus(response)).subscribe(RxObservers.withErrorHandler(throwable -> Log.debug("SkuRequester", "Something wrong when querySkuSetListAndInsertToDB", throwable)));
                    }
                }
                // The badge update and the generic download above may receive a null response. The
                // brand order, banner and status requests need its timestamps and are skipped in
                // that case.
                if (response != null) {
                    BrandOrderCache.requestBrandOrder().subscribe(new Consumer<BrandOrderResponse>() {
                        @Override
                        public void accept(BrandOrderResponse brandOrderResponse) throws Exception {
                            BrandOrderCache.getInstance().update(brandOrderResponse.getBrands());
                            // The timestamped brand order request is made only when the cached
                            // brand order came back empty.
                            if (CollectionUtils.isEmpty((Collection<?>) brandOrderResponse.getBrands())) {
                                SkuRequester.requestSkuBrandOrder(response.getBrandOrderTimestamp());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("SkuRequester", "GetSkuBrandOrderHelper " + throwable);
                        }
                    });
                    SkuRequester.fetchBanners();
                    SkuRequester.requestStatus(response.getStatusTimestamp());
                }
                // Runs whether or not the response is null; errors from the tree request go to an
                // empty consumer.
                MakeupItemRequests.requestMakeupItemTree(MakeupItemTreeManager.DisplayMakeupType.All).subscribe(new Consumer<MakeupItemTreeResponse>() {
                    @Override
                    public void accept(MakeupItemTreeResponse result) throws Exception {
                        // Because the flag is persisted, only the first successful tree response
                        // while it is unset marks Extras badges as seen; later responses skip this
                        // step.
                        if (!PreferenceHelper.getBoolean("HAS_SET_SEEN", false)) {
                            List<NewBadgeState.BadgeItemType> arrayList = new ArrayList<>();
                            arrayList.add(NewBadgeState.BadgeItemType.ExtrasItem);
                            NetworkTaskManager2.getInstance().getNewBadgeState().markSeen(arrayList);
                            PreferenceHelper.setBoolean("HAS_SET_SEEN", true);
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("SkuRequester", "GetStatus#onFailure", throwable);
            }
        });
    }

    // Skipped while a download is still running or a consultation mode is active.
    private static void downloadGenericSkus(FilmResponse filmResponse) {
        // All five conditions are evaluated up front so that they can be logged together whenever
        // any of them blocks the download.
        boolean filmResponseIsNull = filmResponse == null;
        boolean isPreviewMode = ConsultationFlags.previewMode.isEnabled();
        boolean genericRunning = genericDownloadRef.get() != null;
        boolean videoConsultationEnabled = VideoConsultationUtility.isEnabled();
        boolean correctEffectConsultationEnabled = QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled();
        if (filmResponseIsNull || isPreviewMode || genericRunning || videoConsultationEnabled || correctEffectConsultationEnabled) {
            Log.debug("SkuManager", "statusResultIsNull = " + filmResponseIsNull + " isPreviewMode " + isPreviewMode + " stillDownloadingSku= " + genericRunning + " isVideoConsultationEnabled= " + videoConsultationEnabled + " isConsultationEnabled= " + correctEffectConsultationEnabled);
            return;
        }
        Log.debug("SkuManager", "start download generic sku");
        // Each attempt runs at low priority under a newly created session id.
        io.reactivex.Observable<GenericSkuResult<String>> download = SkuManager2.getInstance().initGenericSku(filmResponse, new SkuRequestOptions.SkuRequestOptionsBuilder().setSessionId(SkuSessionIds.create()).setPriority(NetworkTaskManager.TaskPriority.LOW).build());
        // The earlier get() check and this set are separate steps, so two callers can both pass
        // the check. compareAndSet lets only the first one publish its observable; the other
        // returns without subscribing to its own.
        if (!genericDownloadRef.compareAndSet(null, download)) {
            return;
        }
        // doFinally clears the reference on completion, error or disposal, so a later loadSkus can
        // start a fresh download. The success and failure callbacks only log.
        download.doFinally(() -> onGenericDownloadFinished()).subscribe((Consumer<GenericSkuResult<String>>) genericSkuResult -> onGenericDownloadSucceeded(genericSkuResult), (Consumer<Throwable>) throwable -> onGenericDownloadFailed(throwable));
    }

    private static void onGenericDownloadFinished() throws Exception {
        Log.debug("SkuManager", "download generic sku finish");
        genericDownloadRef.set(null);
    }

    private static void onGenericDownloadSucceeded(GenericSkuResult genericSkuResult) throws Exception {
        Log.debug("SkuManager", "download generic sku success");
    }

    private static void onGenericDownloadFailed(Throwable th) throws Exception {
        Log.debug("SkuManager", "download generic sku failed", th);
    }

    private static void requestSkuBrandOrder(long lastUpdateTime) {
        // Both the result and any error go to empty consumers, so a failure here is silent.
        new GetSkuBrandOrderRequest(lastUpdateTime).request().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private static void requestBanners() {
        new NetworkCacheRequests.CacheRequestBuilder2(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND, Value.getLocale()).request().subscribe(new Consumer<ListItemResponse>() {
            @Override
            public void accept(ListItemResponse response) throws Exception {
                // Maps each banner type to its items and skips entries whose item list is empty. A
                // later entry of the same type overwrites an earlier one, and the whole map is
                // stored as one JSON string.
                Map map = new HashMap<>();
                for (BannerEntity bannerEntity : response.getItems()) {
                    if (!CollectionUtils.isEmpty((Collection<?>) bannerEntity.getItems())) {
                        map.put(bannerEntity.getType(), bannerEntity.getItems());
                    }
                }
                BannerPrefs.setDefaultLandingBrand(BannerRequests.gson.toJson(map));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("SkuRequester", "requestGetBanners " + throwable);
            }
        });
    }

    // Pages through the preview SKU ids, 100 at a time, and caches them.
    public static class PreviewRequester {
        /**
         * Static, so one flag guards every instance. loadProductPreviews sets it before a fetch,
         * and it is cleared when the last page is saved or when any page fails.
         */
        private static boolean loadingPreviews;
        /**
         * Shared by all instances and decremented on every page request, successful or not;
         * nothing here resets it. A fetch of three pages takes it from 3 to 0, so a later failure
         * starts no retry.
         */
        private static int retriesLeft = 3;
        /**
         * Holds the pages gathered by this instance. A retry through loadProductPreviews starts a
         * new instance at offset 0, so pages from a failed run are not reused.
         */
        private final List<Sku.SkuId> previews = new LinkedList();

        private void requestPreviews() {
            requestPage(0, 100);
        }

        private void requestPage(int offset, int limit) {
            retriesLeft--;
            NetworkProduct.listPreviewSkuIds(Integer.valueOf(offset), Integer.valueOf(limit)).done(new PromisedTask.PromisedTaskCallback() {
                @Override
                protected void onDone(Object obj) {
                    handleResult((NetworkCommon.ListResult) obj);
                }

                protected void handleResult(NetworkCommon.ListResult<Sku.SkuId> result) {
                    // A missing result, list or total is reported as an error instead of being
                    // treated as the last page.
                    if (result == null || result.results == null || result.totalSize == null) {
                        reportError(-2147483644);
                        return;
                    }
                    // Each page goes to SkuManager2 as soon as it arrives, while the full list is
                    // kept here to be saved at the end.
                    PreviewRequester.this.previews.addAll(result.results);
                    SkuManager2.getInstance().setProductPreviewIds(result.results);
                    // Trace with a total of 250: pages return 100, 100 and 50 ids, and newOffset
                    // becomes 100, 200 and 250. The third page ends the paging because 250 is not
                    // below 250.
                    int newOffset = offset + result.results.size();
                    if (newOffset < result.totalSize.intValue()) {
                        PreviewRequester.this.requestPage(newOffset, 100);
                        return;
                    }
                    // This is reached only after the last page, so a partial list is never written
                    // to the store.
                    PreferenceStore.productPreviews.markUpdated();
                    PreferenceStore.productPreviews.save(Model.toJsonString(PreviewRequester.this.previews));
                    Log.info("RequestProductPreview", "Done! total size is " + PreviewRequester.this.previews.size());
                    PreviewRequester.loadingPreviews = false;
                }

                @Override
                protected void onError(int errorCode) {
                    // The flag is cleared before retrying because loadProductPreviews returns at
                    // once while the flag is set.
                    PreviewRequester.loadingPreviews = false;
                    Log.e("RequestProductPreview", "query failed with offset=" + offset + " limit=" + limit + " errorCode=" + errorCode);
                    // A retry goes through loadProductPreviews, which fetches again only if the
                    // stored previews still count as expired.
                    if (PreviewRequester.retriesLeft > 0) {
                        SkuRequester.loadProductPreviews();
                    }
                }
            });
        }

        /**
         * Clears both the stored JSON and the ids held by SkuManager2.
         */
        public static void clearCache() {
            PreferenceStore.productPreviews.clear();
            SkuManager2.getInstance().clearProductPreviews();
        }
    }

    public static void loadProductPreviews() {
        // A second call while a fetch is running does nothing; PreviewRequester clears the flag
        // when that fetch ends.
        if (PreviewRequester.loadingPreviews) {
            return;
        }
        PreviewRequester.loadingPreviews = true;
        // The network is used only when the stored list has expired. Otherwise the flag is dropped
        // at once and the stored ids are used.
        if (PreferenceStore.productPreviews.isExpired()) {
            new PreviewRequester().requestPreviews();
            return;
        }
        PreviewRequester.loadingPreviews = false;
        JSONArray ids = PreferenceStore.productPreviews.load();
        // If nothing was loaded, or its string form is empty, the store is cleared and SkuManager2
        // is left unchanged.
        if (ids == null || TextUtils.isEmpty(ids.toString())) {
            PreferenceStore.productPreviews.clear();
        } else {
            SkuManager2.getInstance().setProductPreviewIds(Model.parseList(Sku.SkuId.class, ids.toString()));
        }
    }

    private static void requestStatus(long lastUpdateTime) {
        // Only success has an effect: customer logos are downloaded unless video consultation is
        // on. The response content is not read, and errors go to an empty consumer.
        new NetworkCacheRequests.GetStatusRequest(lastUpdateTime).request().subscribe(new Consumer<SkuStatusResponse>() {
            @Override
            public void accept(SkuStatusResponse skuStatusResponse) throws Exception {
                if (VideoConsultationUtility.isEnabled()) {
                    return;
                }
                ProductItemInfoUnit.downloadCustomerLogos();
            }
        }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }
}
