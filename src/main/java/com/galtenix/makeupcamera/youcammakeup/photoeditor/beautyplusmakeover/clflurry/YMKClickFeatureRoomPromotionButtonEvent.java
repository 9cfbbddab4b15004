package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** A promotion button (purchase, free sample, more info) of a SKU item was clicked in the feature room. */
public class YMKClickFeatureRoomPromotionButtonEvent extends BaseEvent {

    // The page the feature room shows in: the photo editor or the live camera.
    public enum Page {
        EDIT, LIVE_CAM
    }

    private static volatile Page page = Page.EDIT;

    public static void setPage(Page value) {
        page = value;
    }

    public YMKClickFeatureRoomPromotionButtonEvent(Info info) {
        super("YMK_Click_Feature_Room_Promotion_Button");
        put("page", page.name().toLowerCase(Locale.US));
        put("sku_guid", info.skuGuid);
        put("item_guid", info.itemGuid);
        put("button", info.button);
        put("feature", info.feature != null ? info.feature.name() : "");
    }

    // Rebuilds the click from the extra the opening page received; null when the extra is unreadable.
    public static Info fromExtra(String extra) {
        try {
            JSONObject json = new JSONObject(extra);
            Info info = new Info(json.optString("skuGuid"), json.optString("itemGuid"), json.optString("button"));
            String feature = json.optString("feature", "");
            for (YMKFeatures.EventFeature value : YMKFeatures.EventFeature.values()) {
                if (value.name().equals(feature)) {
                    info.setFeature(value);
                }
            }
            return info;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Which button of which SKU item was clicked; travels to the opened page as an intent extra.
     */
    public static final class Info {
        final String skuGuid;
        final String itemGuid;
        final String button;
        YMKFeatures.EventFeature feature;

        public Info(String skuGuid, String itemGuid, String button) {
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
            this.button = button;
        }

        public Info setFeature(YMKFeatures.EventFeature feature) {
            this.feature = feature;
            return this;
        }

        public Info build() {
            return this;
        }

        // The click as JSON text for an intent extra.
        public String toExtra() {
            try {
                return new JSONObject().put("skuGuid", skuGuid).put("itemGuid", itemGuid).put("button", button)
                        .put("feature", feature != null ? feature.name() : "").toString();
            } catch (JSONException e) {
                // Only strings are put, which does not fail.
                throw new IllegalStateException(e);
            }
        }

        public void send() {
            new YMKClickFeatureRoomPromotionButtonEvent(this).send();
        }
    }
}
