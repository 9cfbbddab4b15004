/*
 * Shows a product's prices, brand, item and product names, and a customer or series logo inside
 * the product_item_info panel of a given view, and starts an app-indexing action for the product
 * shown. The main path runs from loadProduct to a background fetch of ProductInfo, and then to
 * bindProductInfo on the main thread, which fills the text views, registers indexing and picks a
 * logo. bindProductResponse fills the same views from a store query response instead. The view
 * fields are shared mutable state: applyOrientation swaps the text view fields, so later binds
 * write into the views of the current orientation. The static helpers download customer and series
 * logos and store their local paths in preferences, where loadSeriesLogo reads them back.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.appindexing.AppIndexClient;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSeriesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSeriesItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CustomerLogoFetcher;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.FileCleanupTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ModifiedDateCacheUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.perfectcorp.model.network.store.QueryProductBySkuResponse;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.CompletableSource;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import widget.OutlineTextView;

public class ProductItemInfoUnit {
    private final BeautyMode beautyMode;
    private final String appLinkPrefix;
    /**
     * Null when the given view has no product_item_info child. Every show and hide method checks
     * for this, while the bind methods expect the text views to have been found.
     */
    private final View itemInfoView;
    private View textInfoView;
    private TextView sellingPriceView;
    private TextView originalPriceView;
    private TextView brandNameView;
    private OutlineTextView itemNameView;
    private OutlineTextView productNameView;
    private TextView productNameMeasuredView;
    private ImageView productLogoView;
    private ImageView seriesLogoView;
    private AppIndexClient appIndexingManager;
    /**
     * The action started most recently, or null when none is running, so that
     * unregisterAppIndexing ends each action only once.
     */
    private AppIndexClient.AppIndexAction indexingAction;

    public ProductItemInfoUnit(BeautyMode beautyMode, View view) {
        this.beautyMode = beautyMode;
        this.appLinkPrefix = "android-app://" + Globals.getInstance().getApplicationContext().getPackageName() + "/ymk/action/pickphoto/";

        this.itemInfoView = view.findViewById(R.id.product_item_info);

        // Without the panel, every other view field stays null and no indexing client is
        // connected, so release then does nothing.
        if (this.itemInfoView != null) {
            this.textInfoView = this.itemInfoView.findViewById(R.id.product_text_info);
            this.sellingPriceView = (TextView) this.itemInfoView.findViewById(R.id.product_selling_price);
            this.originalPriceView = (TextView) this.itemInfoView.findViewById(R.id.product_original_price);

            if (originalPriceView != null) {
                // ORs the strike-through flag into the existing paint flags, so the original price
                // is drawn crossed out while keeping its other flags.
                originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            this.brandNameView = (TextView) this.itemInfoView.findViewById(R.id.product_brand_name);
            this.itemNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_item_name);
            this.productNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_name);
            this.productNameMeasuredView = (TextView) this.itemInfoView.findViewById(R.id.product_name_measured_view);
            this.productLogoView = (ImageView) this.itemInfoView.findViewById(R.id.product_logo);
            this.seriesLogoView = (ImageView) this.itemInfoView.findViewById(R.id.product_series_logo);

            // Connects once per unit with a working panel; release is the matching disconnect.
            initAppIndexing();

            // In live look mode the name views swap their shadow for a black outline.
            if (ConsultationModeUnit.isLiveLookEnabled()) {
                applyOutlineStyle();
            }
        }
    }

    /**
     * Sets full opacity, clears the shadow layer (radius 0, colour 0) and draws a black outline of
     * width 2 on whichever name views the fields hold now. Views swapped in later by
     * applyOrientation keep their layout style.
     */
    private void applyOutlineStyle() {
        productNameView.setAlpha(1.0F);
        productNameView.setShadowLayer(0, 0, 0, 0);
        productNameView.setOutlineWidth(2);
        productNameView.setOutlineColor(Color.BLACK);

        itemNameView.setAlpha(1.0F);
        itemNameView.setShadowLayer(0, 0, 0, 0);
        itemNameView.setOutlineWidth(2);
        itemNameView.setOutlineColor(Color.BLACK);
    }

    /**
     * Call this when the unit is discarded; it disconnects the client that the constructor
     * connected.
     */
    public void release() {
        endAppIndexing();
    }

    private void initAppIndexing() {
        appIndexingManager = AppIndexClient.getInstance();
        appIndexingManager.connect();
    }

    private void endAppIndexing() {
        if (appIndexingManager != null) {
            appIndexingManager.disconnect();
        }
    }

    /**
     * Appends path and a query to appLinkPrefix without encoding. For path "lips", skuGuid "A" and
     * skuItemGuid "B" it gives prefix +
     * "lips?SkuGuid=A&SkuItemGuid=B&SourceType=appindexing&SourceId=A". The action gets the given
     * title and an empty description, and it becomes indexingAction until it is unregistered.
     */
    private void registerAppIndexing(String title, String path, String skuGuid, String skuItemGuid) {
        indexingAction = appIndexingManager.createAction(Uri.parse(
                appLinkPrefix + path + "?SkuGuid=" + skuGuid + "&SkuItemGuid=" + skuItemGuid + "&SourceType=appindexing&SourceId=" + skuGuid),
                title,
                "");
        if (appIndexingManager != null) {
            appIndexingManager.startAction(indexingAction);
        }
    }

    /**
     * indexingAction is cleared after it is ended, so a later reset or loadProduct does not end
     * the same action again.
     */
    private void unregisterAppIndexing() {
        if (appIndexingManager != null && indexingAction != null) {
            appIndexingManager.endAction(indexingAction);
            indexingAction = null;
        }
    }

    private void showTextInfo() {
        if (this.textInfoView != null) {
            this.textInfoView.setVisibility(View.VISIBLE);
        }
    }

    // Forgets the product shown: its indexing action ends and the info is hidden.
    public void reset() {
        unregisterAppIndexing();
        hideItemInfo();
    }

    // The product shown is the SKU's item; refresh shows it.
    public void setSeries(String skuGuid, String skuItemGuid) {
        loadProduct(skuGuid, skuItemGuid);
    }

    /**
     * Same effect as setSeries: both only start loadProduct.
     */
    public void bindSku(String skuGuid, String skuItemGuid) {
        loadProduct(skuGuid, skuItemGuid);
    }

    /**
     * Makes the panel and its text area visible again without reloading any data.
     */
    public void refresh() {
        showItemInfo();
    }

    public boolean isTextInfoVisible() {
        return textInfoView != null && textInfoView.getVisibility() == View.VISIBLE;
    }

    /**
     * INVISIBLE keeps the text area's layout space, so the panel does not resize; showItemInfo
     * makes it visible again.
     */
    public void hideTextInfo() {
        if (this.textInfoView != null) {
            this.textInfoView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isItemInfoVisible() {
        return itemInfoView != null && itemInfoView.getVisibility() == View.VISIBLE;
    }

    /**
     * Also shows the text area, so this undoes hideTextInfo as well as hideItemInfo.
     */
    public void showItemInfo() {
        if (this.itemInfoView != null) {
            showTextInfo();
            this.itemInfoView.setVisibility(View.VISIBLE);
        }
    }

    public void hideItemInfo() {
        if (this.itemInfoView != null) {
            this.itemInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the panel from a store query response. An empty formatted original price hides both
     * prices. Otherwise the selling price is shown, and the original price is shown only when
     * hasDiscount is true. Hidden prices use INVISIBLE here but GONE in bindProductInfo, so space
     * is kept here and collapsed there. The brand and name views are not null-checked.
     */
    public void bindProductResponse(@NonNull QueryProductBySkuResponse response) {
        if (sellingPriceView != null && originalPriceView != null) {
            if (TextUtils.isEmpty(response.formattedOriginalPrice)) {
                originalPriceView.setVisibility(View.INVISIBLE);
                sellingPriceView.setVisibility(View.INVISIBLE);
            } else {
                if (response.hasDiscount()) {
                    originalPriceView.setText(response.formattedOriginalPrice);
                    originalPriceView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.INVISIBLE);
                }

                sellingPriceView.setText(response.formattedSellingPrice);
                sellingPriceView.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(response.brandName)) {
            brandNameView.setText(response.brandName);
            brandNameView.setVisibility(View.VISIBLE);
        } else {
            brandNameView.setVisibility(View.GONE);
        }

        // This path never shows an item name, so its view is collapsed.
        itemNameView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(response.productName)) {
            // The measured view gets the same text but stays INVISIBLE, so it takes the name's
            // layout space without drawing; productNameView draws the name.
            productNameMeasuredView.setText(response.productName);
            productNameMeasuredView.setVisibility(View.INVISIBLE);

            productNameView.setText(response.productName);
            productNameView.setVisibility(View.VISIBLE);
        } else {
            productNameMeasuredView.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the previous indexing action first, then loads ProductInfo on
     * AppContext.backgroundScheduler and binds it on the main thread. Earlier loads are not
     * cancelled, so each result binds when it arrives. With two quick calls, whichever finishes
     * last ends up shown, and its indexing action replaces the other one.
     */
    public void loadProduct(String skuGuid, @NonNull String skuItemGuid) {
        unregisterAppIndexing();

        // View updates must happen on the Android main thread, so only the fetch runs on the
        // background scheduler.
        io.reactivex.Single
                .fromCallable((Callable<FileCleanupTask.ProductInfo>) () -> fetchProductInfo(skuItemGuid))
                .subscribeOn(AppContext.backgroundScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(RxSchedulers2.observer((productInfo) -> onProductInfoLoaded(skuGuid, skuItemGuid, productInfo)));
    }

    private FileCleanupTask.ProductInfo fetchProductInfo(String skuItemGuid) throws Exception {
        return FileCleanupTask.loadProductInfo(beautyMode, skuItemGuid);
    }

    private void onProductInfoLoaded(String skuGuid, String skuItemGuid, FileCleanupTask.ProductInfo productInfo) throws Exception {
        bindProductInfo(skuGuid, skuItemGuid, productInfo);
    }

    /**
     * Prices come from VideoConsultationUtility's cached store response for skuItemGuid, not from
     * productInfo; with no cached entry, both prices are collapsed. Brand, item name and product
     * name are each shown only when non-empty, and collapsed otherwise. Indexing is registered
     * only when there is a brand, and the series or customer logo is chosen last.
     */
    private void bindProductInfo(String skuGuid, String skuItemGuid, FileCleanupTask.ProductInfo productInfo) {
        if (sellingPriceView != null && originalPriceView != null) {
            QueryProductBySkuResponse response = VideoConsultationUtility.getInstance().getCachedProduct(skuItemGuid);
            if (response != null) {
                if (response.hasDiscount()) {
                    originalPriceView.setText(response.formattedOriginalPrice);
                    originalPriceView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.GONE);
                }
                sellingPriceView.setText(response.formattedSellingPrice);
                sellingPriceView.setVisibility(View.VISIBLE);
            } else {
                originalPriceView.setVisibility(View.GONE);
                sellingPriceView.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(productInfo.getBrandName())) {
            brandNameView.setText(productInfo.getBrandName());
            brandNameView.setVisibility(View.VISIBLE);
        } else {
            brandNameView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(productInfo.getItemName())) {
            itemNameView.setText(productInfo.getItemName());
            itemNameView.setVisibility(View.VISIBLE);
        } else {
            itemNameView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(productInfo.getProductName())) {
            productNameMeasuredView.setText(productInfo.getProductName());
            productNameMeasuredView.setVisibility(View.INVISIBLE);

            productNameView.setText(productInfo.getProductName());
            productNameView.setVisibility(View.VISIBLE);
        } else {
            productNameMeasuredView.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);
        }
        // The indexing title joins brand and product name with one space, so brand "B" and product
        // "P" give "B P", and an empty product name still gives "B ".
        if (!productInfo.getBrandName().isEmpty()) {
            registerAppIndexing(productInfo.getBrandName() + " " + productInfo.getProductName(), productInfo.getIndexingPath(), skuGuid, skuItemGuid);
        }

        loadSeriesLogo(productInfo.getSkuMetadata());
    }

    /**
     * In consultation mode this uses the CONSULTATION type and the quick-launch path map;
     * otherwise it uses GENERAL and the PreferenceHelper map, which downloadSkuSeriesLogos writes.
     * A series logo path wins. Without one it falls back to the customer logo path from
     * PreferenceHelper, which downloadCustomerLogos writes, and shows that in productLogoView.
     */
    private void loadSeriesLogo(SkuMetadata metadata) {
        CustomerLogoFetcher.SkuSeriesType type = QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled() ?
                CustomerLogoFetcher.SkuSeriesType.CONSULTATION :
                CustomerLogoFetcher.SkuSeriesType.GENERAL;
        String url = QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled() ?
                QuickLaunchPreferenceHelper.QuickLaunchSettings.getSkuSeriesLogoPaths() :
                PreferenceHelper.getSkuSeriesLogoPaths();
        String path = CustomerLogoFetcher.getSkuSeriesLogoPath(type, metadata.getSkuSeriesId(), url);
        if (seriesLogoView != null && !TextUtils.isEmpty(path)) {
            seriesLogoView.setImageURI(Uri.parse(path));
            // In consultation mode the image is set but left INVISIBLE, and productLogoView is
            // hidden too, so the space is kept with neither logo drawn.
            seriesLogoView.setVisibility(QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled() ? View.INVISIBLE : View.VISIBLE);

            productLogoView.setVisibility(View.INVISIBLE);
        } else if (productLogoView != null) {
            // The fallback always uses the GENERAL customer map, even in consultation mode.
            path = CustomerLogoFetcher.getCustomerLogoPath(CustomerLogoFetcher.Type.GENERAL, metadata.getCustomerId(), PreferenceHelper.getCustomerLogoPaths());
            productLogoView.setImageURI(Uri.parse(path));
            productLogoView.setVisibility(View.VISIBLE);

            seriesLogoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing once any customer logo paths are stored, so the download happens only while the
     * stored value is empty. Customers come from the cached customer status JSON: a missing cache
     * logs an error and returns, and an empty list just returns. The fetch runs asynchronously and
     * this method returns before it finishes.
     */
    public static void downloadCustomerLogos() {
        if (!TextUtils.isEmpty(PreferenceHelper.getCustomerLogoPaths())) {
            return;
        }

        JSONObject jsonObject = ModifiedDateCacheUtils.CUSTOMER_STATUS.getCachedJson();

        if (jsonObject == null) {
            Log.e("ProductItemInfoUnit", "downloadCustomerLogos json object null");
            return;
        }

        Collection<CustomerInfo> customerInfo = SkuStatusResponse.parseCustomers(jsonObject);
        if (customerInfo.isEmpty()) {
            return;
        }

        FutureCallback<CustomerLogoFetcher.IdLocalPathMap> callback = new FutureCallback<CustomerLogoFetcher.IdLocalPathMap>() {
            @Override
            public void onSuccess(CustomerLogoFetcher.IdLocalPathMap result) {
                // On success the whole id-to-local-path map is serialized into preferences,
                // replacing the value the early return checks. A failure stores nothing, so the
                // next call tries again.
                onLogosLoaded(result);
            }

            public void onLogosLoaded(@NonNull CustomerLogoFetcher.IdLocalPathMap pathMap) {
                String data =  CustomerLogoFetcher.serializeCustomerLogoPaths(pathMap);
                PreferenceHelper.setCustomerLogoPaths(data);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };

        ListenableFuture<CustomerLogoFetcher.IdLocalPathMap> task =
                CustomerLogoFetcher.fetchCustomerLogos(CustomerLogoFetcher.Type.GENERAL, customerInfo, ConsultationModeUnit.ModeListener.EMPTY);
        FutureUtils.withCallback(task, callback);
    }

    /**
     * Returns a lazy Completable: nothing is queried until it is subscribed, and the work then
     * starts on the io scheduler. The series returned for the SKUs have their outdated logo files
     * deleted, their logos fetched, and the new paths merged into the stored map. A null response
     * or an empty series list completes without any work. Otherwise it completes when the future
     * wrapped by Completable.fromFuture finishes.
     */
    public static io.reactivex.Completable downloadSkuSeriesLogos(final Iterable<SkuMetadata> skus) {
        return CustomerLogoFetcher.querySkuSeries(skus)
                .flatMapCompletable(new io.reactivex.functions.Function<SkuSeriesResponse, CompletableSource>() {
                    @Override
                    public CompletableSource apply(SkuSeriesResponse response) {
                        if (response == null) {
                            Log.e("ProductItemInfoUnit", "downloadSkuSeriesLogos response null");
                            return io.reactivex.Completable.complete();
                        }

                        Collection<SkuSeriesItem> customers = response.getSeriesItems();
                        if (customers.isEmpty()) {
                            Log.e("ProductItemInfoUnit", "downloadSkuSeriesLogos customer is empty");
                            return io.reactivex.Completable.complete();
                        }

                        // Runs before the fetch, so a series whose image URL changed loses its old
                        // file before the new logo is downloaded.
                        deleteChangedLogos(customers);

                        return io.reactivex.Completable.fromFuture(
                                FutureUtils.withCallback(CustomerLogoFetcher.fetchSkuSeriesLogos(CustomerLogoFetcher.SkuSeriesType.GENERAL, customers), new FutureCallback<CustomerLogoFetcher.SkuSeriesIdLocalPathMap>() {
                                    @Override
                                    public void onSuccess(CustomerLogoFetcher.SkuSeriesIdLocalPathMap result) {
                                        onSeriesLogosLoaded(result);
                                    }

                                    public void onSeriesLogosLoaded(CustomerLogoFetcher.SkuSeriesIdLocalPathMap pathMap) {
                                        Log.log("ProductItemInfoUnit", "downloadSeriesLogos success");

                                        // An empty result leaves the stored paths untouched.
                                        if (!CollectionUtils.isEmpty(pathMap)) {
                                            CustomerLogoFetcher.SkuSeriesIdLocalPathMap savedPathMap =
                                                    CustomerLogoFetcher.parseSkuSeriesLocalPathMap(PreferenceHelper.getSkuSeriesLogoPaths());
                                            // New entries override stored ones for the same series
                                            // id, and other ids are kept. For example, saved
                                            // {s1:a, s2:b} plus new {s2:c} gives {s1:a, s2:c}.
                                            savedPathMap.putAll(pathMap);
                                            PreferenceHelper.setSkuSeriesLogoPaths(CustomerLogoFetcher.serializeSkuSeriesLogoPaths(savedPathMap));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.log("ProductItemInfoUnit", "downloadSeriesLogos failed", t);
                                    }
                                })
                        );
                    }

                    // Deletes cached logo files whose image URL has changed.
                    private void deleteChangedLogos(Iterable<SkuSeriesItem> customers) {
                        CustomerLogoFetcher.SkuSeriesIdImageUrlMap oldUrlMap =
                                CustomerLogoFetcher.parseSkuSeriesImageUrlMap(PreferenceHelper.getSkuSeriesLogoUrls());
                        // With no stored URLs there is nothing to compare against, so no file is
                        // deleted.
                        if (oldUrlMap.isEmpty()) {
                            return;
                        }

                        CustomerLogoFetcher.SkuSeriesIdLocalPathMap oldPathMap =
                                CustomerLogoFetcher.parseSkuSeriesLocalPathMap(PreferenceHelper.getSkuSeriesLogoPaths());
                        for (SkuSeriesItem item : customers) {
                            String oldUrl = oldUrlMap.get(item.getSeriesId());
                            // Only a series seen before with a different URL is handled. A new
                            // series, which has no old URL, or an unchanged URL keeps its file.
                            // Old "u1" against new "u2" deletes the file at the stored path, while
                            // its path entry stays in preferences until putAll overwrites it.
                            if (oldUrl != null && !oldUrl.equals(item.getImageUrl())) {
                                String path = oldPathMap.get(item.getSeriesId());
                                if (!TextUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Switches the text views to the layout for the given orientation:
     * 1 selects the 90 degree landscape views, 3 the 270 degree landscape views,
     * any other value the portrait views.
     */
    public void applyOrientation(int orientation) {
        // Only the brand and name fields are swapped; the price, logo and textInfoView fields stay
        // as they are, so showTextInfo and hideTextInfo still act on the portrait container. Text
        // already set on the old views is not copied over, so bind again after switching. Any
        // Throwable, such as a failed cast or a missing view, is logged at debug level. Fields
        // assigned before the failure keep their new values.
        if (this.itemInfoView != null) {
            try {
                if (orientation == 1) {
                    this.brandNameView = (TextView) this.itemInfoView.findViewById(R.id.product_brand_name_landscape_90);
                    this.itemNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_item_name_landscape_90);
                    this.productNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_name_landscape_90);
                    this.productNameMeasuredView = (TextView) this.itemInfoView.findViewById(R.id.product_name_measured_view_landscape_90);

                    this.itemInfoView.findViewById(R.id.product_text_info).setVisibility(View.GONE);
                    this.itemInfoView.findViewById(R.id.product_text_info_landscape_270).setVisibility(View.GONE);
                    this.itemInfoView.findViewById(R.id.product_text_info_landscape_90).setVisibility(View.VISIBLE);
                } else if (orientation != 3) {
                    this.brandNameView = (TextView) this.itemInfoView.findViewById(R.id.product_brand_name);
                    this.itemNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_item_name);
                    this.productNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_name);
                    this.productNameMeasuredView = (TextView) this.itemInfoView.findViewById(R.id.product_name_measured_view);

                    this.itemInfoView.findViewById(R.id.product_text_info).setVisibility(View.VISIBLE);
                    this.itemInfoView.findViewById(R.id.product_text_info_landscape_270).setVisibility(View.GONE);
                    this.itemInfoView.findViewById(R.id.product_text_info_landscape_90).setVisibility(View.GONE);
                } else {
                    this.brandNameView = (TextView) this.itemInfoView.findViewById(R.id.product_brand_name_landscape_270);
                    this.itemNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_item_name_landscape_270);
                    this.productNameView = (OutlineTextView) this.itemInfoView.findViewById(R.id.product_name_landscape_270);
                    this.productNameMeasuredView = (TextView) this.itemInfoView.findViewById(R.id.product_name_measured_view_landscape_270);

                    this.itemInfoView.findViewById(R.id.product_text_info).setVisibility(View.GONE);
                    this.itemInfoView.findViewById(R.id.product_text_info_landscape_270).setVisibility(View.VISIBLE);
                    this.itemInfoView.findViewById(R.id.product_text_info_landscape_90).setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                Log.d("ProductItemInfoUnit", "", e);
            }
        }
    }
}
