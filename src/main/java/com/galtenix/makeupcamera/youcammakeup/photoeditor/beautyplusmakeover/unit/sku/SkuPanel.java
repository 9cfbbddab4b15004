package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;
import android.content.Intent;

import com.pf.ymk.model.YMKFeatures;

/**
 * A panel that shows SKU items: it hosts SkuUnit and reports what the user does with them.
 */
public interface SkuPanel {
    Activity getActivity();

    void startIntent(Intent intent);

    EventTracker getEventTracker();

    /**
     * Receives the SKU item actions for analytics.
     */
    interface EventTracker {
        EventTracker NONE = new EventTracker() {
        };

        default void onOpenExtraDownload() {
        }

        default void onPurchaseClick(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        default void onFreeSampleClick(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        default void onMoreInfoClick(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        default void onCommunityClick(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }
    }
}
