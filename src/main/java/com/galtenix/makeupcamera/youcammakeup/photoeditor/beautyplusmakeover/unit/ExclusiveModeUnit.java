/*
 * Holds process-wide static state for an exclusive makeup session and hands out the URIs that
 * session needs. The session starts either from a server request keyed by a source string or from
 * a scanned barcode. enter requests the item list and parses it into config, then resolves the
 * listed SKUs and SKU sets to SKU GUIDs, and on the main thread opens the action URL.
 * enterFromBarcode replaces config with a barcode configuration, fetches that one SKU, and
 * launches an intent carrying its GUIDs. A failed path clears the state it set, and the
 * barcodeMode flag decides whether the getters read config or barcodeConfig.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BarcodeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GenericSkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequestOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.annotation.KeepFields;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;

import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExclusiveModeUnit {
    /**
     * Set only by setBarcodeConfig and cleared by reset or a failed barcode entry; the getters
     * read it only while barcodeMode is true, except getBarcodeUri.
     */
    private static BarcodeModeConfiguration barcodeConfig;
    private static String currentSource;
    private static ExclusiveModeConfig config;
    /**
     * Switches getActionUri, getBackUri, getBarcode, getItemGuids and hasNoItems between
     * barcodeConfig and config.
     */
    private static boolean barcodeMode;
    /**
     * Grows through addAll in collectSkuIds and mergeSkus and is cleared only by reset, so a
     * second enter adds to the GUIDs of the first.
     */
    private static final Set<String> exclusiveSkuGuids = new HashSet<>();

    /**
     * Filled by Gson in validateResponse; the empty-string defaults remain when a key is absent
     * from the JSON.
     */
    @KeepFields
    public static class ExclusiveItem {
        String type = "";
        String guid = "";
        String waterMarkURL = "";

        public ExclusiveItem() {
        }
    }

    /**
     * getItemGuids compares the lowercase type string with ExclusiveItem.type case-insensitively,
     * so "SKUSET" in the JSON also matches SKU_SET.
     */
    public enum ItemType {
        SKU("sku"),
        SKU_SET("skuset");
        
        private final String type;

        private ItemType(String type2) {
            this.type = type2;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * An empty itemList makes hasNoItems true, which fails enter with "Items is empty".
     */
    @KeepFields
    public static class ExclusiveModeConfig {
        String actionURL = "";
        String backURL = "";
        List<ExclusiveItem> itemList = new ArrayList();

        public ExclusiveModeConfig() {
        }
    }

    public static class BarcodeModeConfiguration {
        private final String actionUrl;
        private final String backUrl;
        private final String barcode;
        private final String barcodeUrl;
        private final String skuGuid;
        private final String skuItemGuid;
        private final String skuType;

        /**
         * All three URLs are built once here from the scan result, so the getters only parse
         * stored strings. The action URL uses skuType as its path segment and adds SkuGuid and
         * SkuItemGuid as query parameters.
         */
        BarcodeModeConfiguration(BarcodeResponse.BarcodeScanResult barcodeScanResult) {
            this.barcode = barcodeScanResult.barcode;
            this.skuGuid = barcodeScanResult.skuGUID;
            this.skuItemGuid = barcodeScanResult.skuItemGUID;
            this.skuType = barcodeScanResult.type;
            this.actionUrl = buildActionUrl();
            this.barcodeUrl = buildBarcodeUrl();
            this.backUrl = buildBackUrl();
        }

        private String buildActionUrl() {
            return new Uri.Builder().scheme(ActionUrlHelper.SCHEME).authority(Globals.getInstance().getString(R.string.host_makeupcam)).appendPath(this.skuType).appendQueryParameter("SkuGuid", this.skuGuid).appendQueryParameter("SkuItemGuid", this.skuItemGuid).build().toString();
        }

        /**
         * Does not depend on the scan result, so every barcode configuration gets the same barcode
         * and back URLs.
         */
        private static String buildBarcodeUrl() {
            return new Uri.Builder().scheme(ActionUrlHelper.SCHEME).authority(Globals.getInstance().getString(R.string.action)).appendPath(Globals.getInstance().getString(R.string.barcode_v2)).build().toString();
        }

        private static String buildBackUrl() {
            return new Uri.Builder().scheme(ActionUrlHelper.SCHEME).authority(Globals.getInstance().getString(R.string.host_launcher)).build().toString();
        }
    }

    public static String getSource() {
        return currentSource;
    }

    /**
     * Barcode mode takes precedence over config; Uri.EMPTY comes back when neither applies, and
     * openActionUrl then opens nothing.
     */
    private static Uri getActionUri() {
        if (isBarcodeMode()) {
            return barcodeConfig != null ? Uri.parse(barcodeConfig.actionUrl) : Uri.EMPTY;
        } else if (config != null) {
            return Uri.parse(config.actionURL);
        } else {
            return Uri.EMPTY;
        }
    }

    public static Uri getBarcodeUri() {
        if (barcodeConfig != null) {
            return Uri.parse(barcodeConfig.barcodeUrl);
        }
        return Uri.EMPTY;
    }

    public static Uri getBackUri() {
        if (isBarcodeMode()) {
            return barcodeConfig != null ? Uri.parse(barcodeConfig.backUrl) : Uri.EMPTY;
        } else if (config != null) {
            return Uri.parse(config.backURL);
        } else {
            return Uri.EMPTY;
        }
    }

    public static String getBarcode() {
        if (!isBarcodeMode() || barcodeConfig == null) {
            return "";
        }
        return barcodeConfig.barcode;
    }

    /**
     * Searches config only, even in barcode mode, and returns the watermark of the first item
     * whose GUID matches exactly (case-sensitive).
     */
    public static Uri getWatermarkUri(String skuOrSkuSetGuid) {
        if (config != null) {
            for (ExclusiveItem exclusiveItem : config.itemList) {
                if (exclusiveItem.guid.equals(skuOrSkuSetGuid)) {
                    return Uri.parse(exclusiveItem.waterMarkURL);
                }
            }
        }
        return Uri.EMPTY;
    }

    /**
     * In barcode mode itemType is ignored and only the scanned SKU GUID comes back. Otherwise
     * items are filtered by type, keeping their order and any duplicates.
     */
    public static List<String> getItemGuids(ItemType itemType) {
        if (isBarcodeMode()) {
            return Collections.singletonList(barcodeConfig.skuGuid);
        } else if (config == null) {
            return Collections.emptyList();
        } else {
            List<String> guidList = new ArrayList<>();
            for (ExclusiveItem exclusiveItem : config.itemList) {
                if (itemType.getType().equalsIgnoreCase(exclusiveItem.type)) {
                    guidList.add(exclusiveItem.guid);
                }
            }
            return guidList;
        }
    }

    /**
     * A read-only view of the live set, so later additions show through it.
     */
    public static Set<String> getExclusiveSkuGuids() {
        return Collections.unmodifiableSet(exclusiveSkuGuids);
    }

    private static boolean hasNoItems() {
        if (isBarcodeMode()) {
            return TextUtils.isEmpty(barcodeConfig.skuGuid);
        }
        return config == null || CollectionUtils.isEmpty((Collection<?>) config.itemList);
    }

    /**
     * True once either configuration exists, whatever the mode; validateResponse sets config
     * before checking items, so this can be true while enter is still running.
     */
    public static boolean isActive() {
        return (config == null && barcodeConfig == null) ? false : true;
    }

    public static boolean isBarcodeMode() {
        return barcodeMode;
    }

    /**
     * Nothing runs until subscribed, but currentSource is assigned at call time. On any error the
     * chain logs and clears config, then still signals the error to the subscriber. The action URL
     * is opened on the main thread only after every SKU has been resolved.
     */
    public static io.reactivex.Completable enter(final Activity activity, String source) {
        currentSource = source;
        return RequestBuilderHelper.requestExclusiveMakeup(currentSource).build(NetworkSchedulers.get(), io.reactivex.schedulers.Schedulers.io()).map(response -> {
            return validateResponse(response);
        }).flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<BaseResponse2, io.reactivex.SingleSource>) response -> {
            return resolveSkuIds(response);
        })).ignoreElement().doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> {
            logEnterError(throwable);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
            openActionUrl(activity);
        });
    }

    /**
     * config is assigned before the empty check, so a response with no items leaves it set until
     * logEnterError clears it.
     */
    private static BaseResponse2 validateResponse(BaseResponse2 response2) throws Exception {
        if (response2.getStatus() != YMKNetworkAPI.ResponseStatus.OK) {
            throw new IllegalStateException("GetExclusiveModeItemsTask status: " + response2.getStatus().name());
        }
        config = new com.google.gson.GsonBuilder().create().fromJson(response2.getJson().toString(), ExclusiveModeConfig.class);
        if (!hasNoItems()) {
            return response2;
        }
        throw new IllegalArgumentException("Items is empty");
    }

    /**
     * Barcode mode fetches the single scanned SKU; otherwise the config's SKUs and SKU sets are
     * resolved through fetchExclusiveSkus.
     */
    private static io.reactivex.SingleSource resolveSkuIds(BaseResponse2 response) throws Exception {
        if (isBarcodeMode()) {
            return fetchSkus(Collections.singletonList(barcodeConfig.skuGuid));
        }
        return fetchExclusiveSkus();
    }

    private static void logEnterError(Throwable throwable) throws Exception {
        Log.e("ExclusiveModeUnit", "ExclusiveModeUnit#enter", throwable);
        // Clearing config turns the getters back to empty results and makes isActive false when no
        // barcode configuration exists.
        config = null;
    }

    private static void openActionUrl(Activity activity) throws Exception {
        String actionUrl = getActionUri().toString();
        if (!TextUtils.isEmpty(actionUrl)) {
            // Passes the activity's current intent along with the URL to handleActionUrl.
            ActionUrlHelper.handleActionUrl(actionUrl, activity, activity.getIntent());
        }
    }

    /**
     * setBarcodeConfig runs at subscription on an io thread, before the SKU fetch is subscribed.
     * The error handler and the completion handler both run on the main thread.
     */
    public static io.reactivex.Completable enterFromBarcode(final Activity activity, final BarcodeResponse.BarcodeScanResult barcodeScanResult) {
        return io.reactivex.Completable.fromRunnable((Runnable) () -> {
            setBarcodeConfig(barcodeScanResult);
        }).andThen(fetchSkus(Collections.singletonList(barcodeScanResult.skuGUID))).ignoreElement().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> {
            logBarcodeError(throwable);
        }).doOnComplete(() -> {
            onBarcodeEntered(activity);
        });
    }

    /**
     * Clears the source and the exclusive config so that every mode-dependent getter reads the new
     * barcode configuration.
     */
    private static void setBarcodeConfig(BarcodeResponse.BarcodeScanResult barcodeScanResult) {
        currentSource = "";
        barcodeMode = true;
        config = null;
        barcodeConfig = new BarcodeModeConfiguration(barcodeScanResult);
    }

    private static void logBarcodeError(Throwable throwable) throws Exception {
        Log.e("ExclusiveModeUnit", "ExclusiveModeUnit#enterFromBarcode", throwable);
        barcodeMode = false;
        barcodeConfig = null;
    }

    /**
     * Launches only when the scan gave a SKU type, and clears the barcode-mode preference flag
     * first.
     */
    private static void onBarcodeEntered(Activity activity) throws Exception {
        Log.debug("ExclusiveModeUnit", "ExclusiveModeUnit#enterFromBarcode complete");
        Log.debug("ExclusiveModeUnit", "ExclusiveModeUnit(): sBarcodeModeConfiguration.skuType = " + barcodeConfig.skuType);
        if (!TextUtils.isEmpty(barcodeConfig.skuType)) {
            PreferenceHelper.setBarcodeModeFlag(false);
            launchBarcodeIntent(activity, activity.getIntent());
        }
    }

    /**
     * The only place exclusiveSkuGuids is emptied.
     */
    public static void reset() {
        currentSource = null;
        config = null;
        barcodeConfig = null;
        barcodeMode = false;
        exclusiveSkuGuids.clear();
    }

    /**
     * Preselects the SKU, copies every extra of the given intent, and adds the SKU fields. It also
     * copies format, CampaignID, StoreID and CustomerID from the activity's intent and tags the
     * intent with the BARCODE_SCAN source.
     */
    private static void launchBarcodeIntent(Activity activity, Intent intent) {
        SkuUnit2.preselectSku(barcodeConfig.skuGuid);
        Intent intent2 = new Intent().putExtras(intent).putExtra("SkuType", barcodeConfig.skuType).putExtra("SkuGuid", barcodeConfig.skuGuid).putExtra("SkuItemGuid", barcodeConfig.skuItemGuid).putExtra("format", activity.getIntent().getStringExtra("format")).putExtra("CampaignID", activity.getIntent().getStringExtra("CampaignID")).putExtra("StoreID", activity.getIntent().getStringExtra("StoreID")).putExtra("CustomerID", activity.getIntent().getStringExtra("CustomerID"));
        YMKLiveCamEvent.Source.BARCODE_SCAN.writeTo(intent2);
        ActivityHelper.launch(activity, intent2);
    }

    /**
     * The metadata request runs cacheable at HIGH priority, and the collection in its result is
     * then downloaded at LOW priority. Each emitted result becomes a GUID string, and the strings
     * are gathered into one list in emission order.
     */
    private static io.reactivex.Single<List<String>> fetchSkus(Collection<String> skuGuids) {
        return SkuManager2.getInstance().requestSkuMetadataByGuids(skuGuids, new SkuRequestOptions.Builder().setCacheable(true).setPriority(NetworkTaskManager.TaskPriority.HIGH).build())
                .map((io.reactivex.functions.Function<GenericSkuResult<Collection<SkuMetadata>>, Collection>) GenericSkuResult::getResult)
                .flatMapObservable(missingSkuGuids -> {
                    return downloadSkuMetadata((Collection) missingSkuGuids);
                }).map(skuFetchResult -> unwrapSkuGuid((GenericSkuResult) skuFetchResult)).toList();
    }

    private static io.reactivex.ObservableSource downloadSkuMetadata(Collection missingSkuGuids) throws Exception {
        return SkuManager2.getInstance().downloadSkuMetadata(missingSkuGuids, new SkuRequestOptions.Builder().setCacheable(true).setPriority(NetworkTaskManager.TaskPriority.LOW).build());
    }

    private static String unwrapSkuGuid(GenericSkuResult skuFetchResult) throws Exception {
        // A failed result becomes an empty string in the list instead of failing the whole fetch.
        return skuFetchResult.isSuccess() ? (String) skuFetchResult.getResult() : "";
    }

    private static io.reactivex.SingleSource<List<String>> fetchExclusiveSkus() {
        return collectSkuIds().flatMap((io.reactivex.functions.Function<Set<String>, io.reactivex.SingleSource<? extends List<String>>>) skuGuids -> {
            return fetchSkus((Collection) skuGuids);
        });
    }

    /**
     * Without SKU sets, the direct SKU GUIDs are recorded and returned as a set, so duplicates
     * collapse. With sets, the set GUIDs are partitioned, e.g. 65 GUIDs give batches of 30, 30 and
     * 5. The fetched sets are stored, their SKU GUIDs are queried, and the direct SKUs are merged
     * in.
     */
    private static io.reactivex.Single<Set<String>> collectSkuIds() {
        if (CollectionUtils.isEmpty(getItemGuids(ItemType.SKU_SET))) {
            exclusiveSkuGuids.addAll(getItemGuids(ItemType.SKU));
            return io.reactivex.Single.just(new HashSet<>(getItemGuids(ItemType.SKU)));
        }
        // Sku sets are requested in batches of 30.
        return io.reactivex.Observable.fromIterable(Lists.partition(getItemGuids(ItemType.SKU_SET), 30)).concatMapSingle(batch -> (io.reactivex.SingleSource<SkuSetResponse>) requestSkuSets(batch)).flatMapIterable(SkuSetResponse::getSkuSets).toList().flatMapCompletable(skuSets -> {
            return logSkuSets(skuSets);
        }).andThen(PanelDataCenter.SkuSets.querySkuGuids(getItemGuids(ItemType.SKU_SET))).map(skuGuids -> {
            return mergeSkus(new HashSet<>(skuGuids));
        });
    }

    private static io.reactivex.SingleSource requestSkuSets(List batch) throws Exception {
        // Requests the sets in EXCLUSIVE mode through the network cache.
        return new NetworkCacheRequests.SkuSetCacheRequest(batch).setMode(GetSkuSetList.Mode.EXCLUSIVE).fetch();
    }

    /**
     * Logs each set id, then returns the insert that stores the whole list.
     */
    private static CompletableSource logSkuSets(List skuSets) throws Exception {
        Iterator it = skuSets.iterator();
        while (it.hasNext()) {
            SkuSetResponse.SkuSetItem skuSetItem = (SkuSetResponse.SkuSetItem) it.next();
            Log.debug("ExclusiveModeUnit", "getSkuSetList, skuSetId: " + skuSetItem.skuSetId);
        }
        return PanelDataCenter.SkuSets.insert(skuSets, true);
    }

    /**
     * Mutates and returns the set it is given, adding the direct SKU GUIDs and then recording the
     * union in exclusiveSkuGuids.
     */
    private static Set mergeSkus(Set skuGuids) throws Exception {
        skuGuids.addAll(getItemGuids(ItemType.SKU));
        exclusiveSkuGuids.addAll(skuGuids);
        return skuGuids;
    }
}
