package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.ItemAction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.net.URI;

/**
 * The SKU buttons in consultation (in-store) mode. Links open in the app's own web page screen so
 * the customer never leaves the app for a browser, and the community page is not offered.
 */
public class ConsultationItemAction implements ItemAction {

    @Override
    public void openShoppingCart(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item) {
        openInApp(activity, item.getPurchaseUrl());
    }

    @Override
    public void openFreeSample(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item) {
        openInApp(activity, item.getFreeSampleUrl());
    }

    @Override
    public void openMoreInfo(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item) {
        openInApp(activity, item.getMoreInfoUrl());
    }

    @Override
    public void openBeautyCircle(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item) {
        // The store's device is shared by customers, so the community (which needs sign-in) stays closed.
    }

    private static void openInApp(@NonNull Activity activity, URI uri) {
        // A missing or empty link does nothing, as in GenericItemAction.
        if (uri == null || uri.toString().isEmpty()) {
            return;
        }
        activity.startActivity(new Intent(activity, WebViewerActivity.class)
                .putExtra(WebViewerActivity.EXTRA_REDIRECT_URL, uri.toString()));
    }
}
