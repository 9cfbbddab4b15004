/*
 * Builds YMK_Skin_Diary events: of creates a builder that is itself the event, each setter puts
 * one parameter and returns the builder so calls chain, and the event is sent through BaseEvent.
 * Booleans and counts are put as strings, and null strings become empty ones.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.BrandCount;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;

import java.util.Map;

/**
 * What was done on the skin diary screen, e.g. "show", "product_show", "add_cart".
 */
public final class YMKSkinDiary {

    /** The diary page the event happened on: the score shown. */
    public enum Page {
        ALL("all"), SPOT("spot"), WRINKLE("wrinkle"), TEXTURE("texture"), DARK_CIRCLE("dark_circle"), ACNE("acne");

        final String value;

        Page(String value) {
            this.value = value;
        }

        /**
         * A null score maps to ALL; otherwise the score's name must equal a Page constant's name,
         * or valueOf throws IllegalArgumentException.
         */
        public static Page fromScore(SkinCareDaily.Score score) {
            return score != null ? valueOf(score.name()) : ALL;
        }
    }

    private YMKSkinDiary() {
    }

    /** An event of the operation; a null operation sends only what the builder adds. */
    public static Builder of(String operation) {
        return new Builder(operation);
    }

    public static final class Builder extends BaseEvent {
        /**
         * Package-private, so from outside the package of is the way to get a builder.
         */
        Builder(String operation) {
            super("YMK_Skin_Diary");
            if (operation != null) {
                put("operation", operation);
            }
        }

        public Builder setAcneShown(boolean shown) {
            // Put as the text true or false.
            put("acne_shown", String.valueOf(shown));
            return this;
        }

        public Builder setInitAcne(boolean initAcne) {
            put("init_acne", String.valueOf(initAcne));
            return this;
        }

        public Builder setCartShown(boolean shown) {
            put("cart_shown", String.valueOf(shown));
            return this;
        }

        public Builder setHistoryViewed(boolean viewed) {
            put("history_viewed", String.valueOf(viewed));
            return this;
        }

        public Builder setCartItemCount(int count) {
            put("cart_item_count", String.valueOf(count));
            return this;
        }

        public Builder setProductId(String productId) {
            // Null becomes an empty string, so product_id is put on every call.
            put("product_id", productId != null ? productId : "");
            return this;
        }

        public Builder setPage(Page page) {
            // A null page throws here.
            put("page", page.value);
            return this;
        }

        public Builder setBrandId(String brandId) {
            put("brand_id", brandId != null ? brandId : "");
            return this;
        }

        public Builder setRoutine(String routine) {
            put("routine", routine != null ? routine : "");
            return this;
        }

        /** Each brand's name and count, as "name:count" joined by commas. */
        public Builder setBrandCounts(Map<String, BrandCount> counts) {
            StringBuilder value = new StringBuilder();
            for (BrandCount count : counts.values()) {
                // The comma goes before every entry but the first, judged by the builder being
                // non-empty; brands A with count 3 and B with count 1 give A:3,B:1 in the map's
                // iteration order, an empty map gives an empty string, and a null map throws.
                value.append(value.length() > 0 ? "," : "").append(count.getBrandName()).append(':').append(count.getCount());
            }
            put("brand_counts", value.toString());
            return this;
        }
    }
}
