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

    /**
     * Hears what the user does with the SKU items of a panel.
     */
    interface SkuPanelListener {
        SkuPanelListener NONE = new SkuPanelCallback() {
        };

        void onTryout();

        void onPanelEnter();

        void onApplied();

        void onPause();

        void onResume();

        void onShopNow(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        void onFreeGift(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        void onMoreInfo(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        // The editing panels hear these too: the sku list changed, the sku panel closed, and
        // the panel's feature was used (each panel reports its own feature event).
        default void onSkuUpdated() {
        }

        default void onSkuDismissed() {
        }

        // The user chose another SKU of the feature in the SKU panel.
        default void onSkuSelected(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata sku) {
        }

        default void sendFeatureEvent() {
        }

        // The consultation panels' names: the panel came back, an effect was put on (the user
        // tried it), and the feature's own try-out and feature events.
        default void resume() {
            onResume();
        }

        default void update() {
            onTryout();
        }

        default void onTryoutClick() {
        }

        default void logEvent() {
        }
    }

    /**
     * A listener that does nothing; panels override the events they handle.
     */
    abstract class SkuPanelCallback implements SkuPanelListener {
        @Override
        public void onTryout() {
        }

        @Override
        public void onPanelEnter() {
            onPanelShown();
            onFeatureOpened();
        }

        public void onFeatureOpened() {
        }

        // The panel showed; a feature panel's name for onPanelEnter.
        public void onPanelShown() {
        }

        @Override
        public void onApplied() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onShopNow(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        @Override
        public void onFreeGift(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        @Override
        public void onMoreInfo(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }
    }

    /**
     * The shimmer over a palette button: the view fades in and out once, while its owner passes
     * the check.
     */
    final class ShimmerAnimation {
        private final android.view.View view;
        private final com.pf.common.utility.ActivityUtils.Condition condition;

        public ShimmerAnimation(android.view.View view, com.pf.common.utility.ActivityUtils.Condition condition) {
            this.view = view;
            this.condition = condition;
        }

        public void start() {
            if (!condition.pass()) {
                return;
            }
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(400).withEndAction(() -> view.animate().alpha(0f).setDuration(400));
        }
    }

    /**
     * One SKU series as the panel's series strip shows it: the SKU, its image, and its label
     * (empty for none).
     */
    final class SeriesItem {
        public final com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata metadata;
        // The image is a thumbnail (shown in the thumbnail view) rather than a series picture.
        public final boolean thumbnail;
        public final String imagePath;
        public final String label;

        public SeriesItem(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata metadata,
                          boolean thumbnail, String imagePath, String label) {
            this.metadata = metadata;
            this.thumbnail = thumbnail;
            this.imagePath = imagePath;
            this.label = label == null ? "" : label;
        }
    }
}
