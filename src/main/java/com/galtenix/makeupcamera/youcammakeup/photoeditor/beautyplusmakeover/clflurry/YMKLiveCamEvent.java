package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import android.content.Intent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.pf.ymk.model.YMKFeatures;

import java.util.Locale;

/**
 * Usage event of the live makeup camera: what was done, in which camera mode and tab, and where
 * the camera was opened from.
 */
public class YMKLiveCamEvent extends BaseEvent {

    public enum Operation {
        SCAN_PRODUCT, BUY_NOW, ADD_TO_CART, ADD_TO_CART_ON_BALL, EFFECT, LOOKS, MAKEUP,
        COLOR_INTENSITY, SHINE_INTENSITY, MORE_PREMIUM, TAB_PAGE_SHOW
    }

    public enum Mode {
        CAMERA, VIDEO
    }

    /**
     * Where the camera was opened from; a launching intent carries it to the camera.
     */
    public enum Source {
        OTHERS, AI_CAM, BARCODE_SCAN;

        private static final String EXTRA_SOURCE = "YMKLiveCamEventSource";

        public void writeTo(Intent intent) {
            intent.putExtra(EXTRA_SOURCE, name());
        }

        /**
         * Takes the source the intent carries; an intent without one leaves it as it is.
         */
        public static void setFromIntent(Intent intent) {
            String name = intent != null ? intent.getStringExtra(EXTRA_SOURCE) : null;
            if (name == null) {
                return;
            }
            try {
                setSource(valueOf(name));
            } catch (IllegalArgumentException e) {
                setSource(OTHERS);
            }
        }
    }

    private static volatile Source source = Source.OTHERS;
    // Off while another screen (a video call) uses the camera and reports on its own.
    private static volatile boolean enabled = true;
    // Whether this camera session has been reported yet; a new session resets it.
    private static volatile boolean tracked;

    public static void setSource(Source value) {
        source = value;
    }

    public static Source getSource() {
        return source;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setTracked(boolean value) {
        tracked = value;
    }

    public static boolean isTracked() {
        return tracked;
    }

    public YMKLiveCamEvent(Operation operation, Mode mode, LiveCategoryCtrl.TabCategory tab) {
        super("YMK_LiveCam");
        put("operation", operation.name().toLowerCase(Locale.US));
        put("mode", mode != null ? mode.name().toLowerCase(Locale.US) : "");
        put("tab", tab != null ? tab.name().toLowerCase(Locale.US) : "");
        put("source", source.name().toLowerCase(Locale.US));
    }

    /**
     * The favorite look counts shown with the looks tab.
     */
    public YMKLiveCamEvent lookTotals(int favoriteTotal, int pfLookTotal, int myLookTotal) {
        put("favorite_total", favoriteTotal);
        put("pf_look_total", pfLookTotal);
        put("my_look_total", myLookTotal);
        return this;
    }

    @Override
    public void send() {
        if (enabled) {
            tracked = true;
            super.send();
        }
    }

    /**
     * The sku the event is about.
     */
    public YMKLiveCamEvent setSku(YMKFeatures.EventFeature feature, String skuGuid, String skuItemGuid) {
        put("feature", feature != null ? feature.name() : "");
        put("sku_guid", skuGuid);
        put("sku_item_guid", skuItemGuid);
        return this;
    }
}
