/*
 * Turns taps on a SKU item's purchase, free-sample, more-info and community buttons into activity
 * launches. Each of the first three open methods drops a null or empty URL, then builds an Intent.
 * Purchase picks one of three paths: the full web shop page, the shop-camera web shop that carries
 * the caller's mode on, or the default path. Free sample and more info always take the default
 * path. That path, buildIntent, wraps the link as an in-app action URL tagged with feature_room
 * tracking params and limits it to this package, or sends promoted more-info links to the sponsor
 * consult page. Default-path intents also carry a feature-room promotion event extra.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.controller.activity.DiscoverWebShopActivity;
import com.cyberlink.beautycircle.controller.activity.PfWebShopActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SponsorConsultActivity;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.UrlUtils;
import com.pf.common.utility.WebUrlUtils;

import java.net.URI;

public class GenericItemAction implements ItemAction {

    @Override
    public void openShoppingCart(@NonNull Activity activity, @NonNull SkuItem<?> item) {
        // A null or empty purchase URL makes the tap do nothing, so no intent and no event extra
        // is built.
        if (!isValidUri(item.getPurchaseUrl())) {
            return;
        }

        final Intent currIntent = activity.getIntent();
        Intent intent;
        // Full web shop items open the shop page directly, with the purchase URL passed through
        // TextParser as its RedirectUrl and without the tracking extra.
        if (item.hasWebShop() && item.isFullWebShop()) {
            intent = new Intent(activity, PfWebShopActivity.class);
            intent.putExtra("RedirectUrl", new TextParser(item.getPurchaseUrl().toString()).toUrl());
            activity.startActivity(intent);
        } else if (currIntent != null && currIntent.getBooleanExtra("ShopCameraMode", false)) {
            // Shop camera mode is read from the Intent that started this activity. In this mode
            // the purchase URL must have a query, otherwise nothing opens.
            URI uri = item.getPurchaseUrl();
            if (!TextUtils.isEmpty(uri.getQuery())) {
                // An explicit RedirectUrl query parameter wins. Without one, the whole URL is
                // normalized and converted to a redirect URL, and if that is still empty nothing
                // opens.
                String redirectUrl = new TextParser(uri.toString()).getParam("RedirectUrl");
                if (TextUtils.isEmpty(redirectUrl)) {
                    redirectUrl = UrlUtils.normalize(uri.toString());
                    redirectUrl = WebUrlUtils.toRedirectUrl(redirectUrl);
                }
                if (!TextUtils.isEmpty(redirectUrl)) {
                    intent = new Intent(activity, DiscoverWebShopActivity.class);
                    intent.putExtra("RedirectUrl", redirectUrl);
                    // SourceType is copied from the caller's Intent and the camera-mode flag is
                    // set again on the new one.
                    intent.putExtra("SourceType", currIntent.getStringExtra("SourceType"));
                    intent.putExtra("ShopCameraMode", true);
                    activity.startActivity(intent);
                }
            }
        } else {
            // Passing false for enablePromotion makes buildIntent return the web shop VIEW intent
            // here, never the sponsor consult page.
            intent = buildIntent(activity, item, item.getPurchaseUrl(), false);

            // The extra records the SKU GUID, the item GUID and the purchase action, with the
            // event feature derived from the SKU's type name through its beauty mode.
            intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                    new YMKClickFeatureRoomPromotionButtonEvent.Info(item.getSkuGuid(),
                            item.getSkuItem().getGuid(), "purchase")
                            .setFeature(SkuTemplateUtils.getBeautyMode(item.getSku().getTypeName()).getEventFeature())
                            .build().toExtra());

            Log.debug("FABRIC_173212_TAG", "GenericItemAction openShoppingCart - intent.resolveActivity" + intent.resolveActivity(Globals.getInstance().getPackageManager()));
            activity.startActivity(intent);
        }
    }

    @Override
    public void openFreeSample(@NonNull Activity activity, @NonNull SkuItem<?> item) {
        // Same guard as purchase: without a free-sample link the tap is ignored.
        if (!isValidUri(item.getFreeSampleUrl())) {
            return;
        }
        Intent intent = buildIntent(activity, item, item.getFreeSampleUrl(), false);

        intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                new YMKClickFeatureRoomPromotionButtonEvent.Info(item.getSkuGuid(),
                        item.getSkuItem().getGuid(), "free_sample")
                        .setFeature(SkuTemplateUtils.getBeautyMode(item.getSku().getTypeName()).getEventFeature())
                        .build().toExtra());
        activity.startActivity(intent);
    }

    @Override
    public void openMoreInfo(@NonNull Activity activity, @NonNull SkuItem<?> item) {
        if (!isValidUri(item.getMoreInfoUrl())) {
            return;
        }
        // true lets buildIntent send links that are not action URLs to the sponsor consult page
        // instead of the web shop.
        Intent intent = buildIntent(activity, item, item.getMoreInfoUrl(), true);

        // Same tracking extra as for purchase, labelled more_info.
        intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                new YMKClickFeatureRoomPromotionButtonEvent.Info(item.getSkuGuid(),
                        item.getSkuItem().getGuid(), "more_info")
                        .setFeature(SkuTemplateUtils.getBeautyMode(item.getSku().getTypeName()).getEventFeature())
                        .build().toExtra());
        activity.startActivity(intent);

    }

    @Override
    public void openBeautyCircle(@NonNull Activity activity, @NonNull SkuItem<?> item) {
        // No URL check here; the community link and item GUID go straight to the community screen.
        Intents.openSkuCommunity(activity, item.getBeautyCircleLink(), item.getSkuItem().getGuid(), true);
    }

    // Promoted links that are not action URLs open the sponsor consult page, everything else the web shop.
    @NonNull
    private static Intent buildIntent(@NonNull Activity activity, @NonNull SkuItem<?> item, @Nullable URI uri, boolean enablePromotion) {
        // setPackage keeps the intent inside this app, so the VIEW intent can only resolve to this
        // package's activities.
        Intent iRtn =
                (!enablePromotion |(uri != null && ActionUrlHelper.isActionScheme(uri.getScheme())) ?
                        buildWebShopIntent(item, uri) :
                        buildSponsorConsultIntent(activity, item))
                        .setPackage(activity.getPackageName());
        return iRtn;
    }


    @NonNull
    private static Intent buildWebShopIntent(@NonNull SkuItem<?> item, @NonNull URI uri) {
        // Example: a plain https link becomes ACTION_URL_PREFIX plus its encoded form.
        // SourceType=feature_room and the SKU params are then appended, and ActionUrlHelper
        // normalizes the result before it is viewed.
        final String redirectUrl = resolveRedirectUrl(uri);
        Uri targetUri = buildFeatureRoomUri(item, redirectUrl);
        Uri uriCVS = ActionUrlHelper.normalize(targetUri);
        return new Intent(Intent.ACTION_VIEW, uriCVS);
    }

    @NonNull
    private static String resolveRedirectUrl(@NonNull URI uri) {
        String url = uri.toString();
        // Links already in the action scheme pass unchanged. Any other link is URL-encoded whole
        // and put after the action prefix, so its own query characters stay apart from the
        // tracking params added later.
        return ActionUrlHelper.isActionScheme(uri.getScheme()) ? url : (ActionUrlHelper.ACTION_URL_PREFIX + UrlUtils.encode(url));
    }

    @NonNull
    private static Uri buildFeatureRoomUri(@NonNull SkuItem<?> item, @NonNull String redirectUrl) {
        return appendTrackingParams(item, redirectUrl, "feature_room");
    }

    @NonNull
    private static Uri appendTrackingParams(@NonNull SkuItem<?> item, @NonNull String url, @Nullable String sourceType) {
        final String skuGUID = item.getSkuItem().getGuid();
        String redirectUrl = PackageUtils.isShopBuild() && url.contains("storefront.example") && url.contains("product") ?
                (url + "&openby=shop") : url;

        // The three tracking params are put on the (possibly extended) URL by TextParser, which
        // then rebuilds the string for Uri.parse.
        TextParser uriParser = new TextParser(redirectUrl);
        uriParser.putParam("SourceType", sourceType);
        uriParser.putParam("SkuId", item.getSkuGuid());
        uriParser.putParam("SkuItemGuid", skuGUID);
        return Uri.parse(uriParser.toUrl());
    }


    @NonNull
    private static Intent buildSponsorConsultIntent(@NonNull Activity activity, @NonNull SkuItem<?> item) {
        // The sponsor page gets a try-it URL built from the item's category, SKU GUID and item
        // GUID, not from the tapped link.
        return new Intent(activity, SponsorConsultActivity.class)
                .putExtra("URL_CONTENT",
                        new SkuTemplateUtils.SkuTryItUrl(item.getCategory(),
                                item.getSkuGuid(), item.getItemGuid(), item.getItemGuid()));
    }

    /**
     * Null or an empty string counts as no link.
     */
    private boolean isValidUri(URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }

}
