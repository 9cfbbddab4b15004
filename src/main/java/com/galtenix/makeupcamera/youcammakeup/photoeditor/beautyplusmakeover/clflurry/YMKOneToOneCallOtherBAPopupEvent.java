/*
 * Reports the pop-up offering another advisor as the YMK_1to1_Call_Other_BA_Popup event. A builder
 * holds the operation and the brand id. Its send builds the event, which puts the operation's
 * lowercase name (such as "call_now") and the brand id.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * The pop-up offering another beauty advisor when the chosen one is not online.
 */
public class YMKOneToOneCallOtherBAPopupEvent extends BaseEvent {

    public enum Operation {
        SHOW, CALL_NOW
    }

    YMKOneToOneCallOtherBAPopupEvent(CallOtherBAPopupEventBuilder builder) {
        super("YMK_1to1_Call_Other_BA_Popup");
        put("operation", builder.operation.name().toLowerCase(java.util.Locale.US));
        put("brand_id", builder.brandId);
    }

    public static class CallOtherBAPopupEventBuilder {
        private final Operation operation;
        private String brandId = "";

        public CallOtherBAPopupEventBuilder(Operation operation) {
            this.operation = operation;
        }

        public CallOtherBAPopupEventBuilder setBrandId(String brandId) {
            // A null brand id becomes an empty string, so the parameter is never null; it is also
            // empty if setBrandId is never called.
            this.brandId = brandId != null ? brandId : "";
            return this;
        }

        public void send() {
            new YMKOneToOneCallOtherBAPopupEvent(this).send();
        }
    }
}
