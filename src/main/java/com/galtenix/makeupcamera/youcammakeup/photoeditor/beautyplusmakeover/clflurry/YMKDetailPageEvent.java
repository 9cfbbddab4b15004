package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** What the user did on a look's detail page (its products, tutorial and sharing). */
public final class YMKDetailPageEvent extends BaseEvent {

    private YMKDetailPageEvent(Builder builder) {
        super("YMK_Detail_Page");
        put("operation", builder.operation.name().toLowerCase(java.util.Locale.US));
        put("sku_guid", builder.skuGuid);
    }

    public enum Operation {
        SHOW,
        BACK,
        TUTORIAL,
        PURCHASE,
        PURCHASE_ALL,
        MORE_INFO,
        SHARE_LOOK
    }

    public static final class Builder {
        private final Operation operation;
        private String skuGuid = "";

        public Builder(Operation operation) {
            this.operation = operation;
        }

        // The product the operation was about, for PURCHASE and MORE_INFO.
        public Builder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        public void send() {
            new YMKDetailPageEvent(this).send();
        }
    }
}
