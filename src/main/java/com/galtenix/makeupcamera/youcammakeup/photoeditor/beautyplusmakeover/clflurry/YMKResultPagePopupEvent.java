package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** What the user did on the result popup of a contest look (shown, shared, cancelled). */
public final class YMKResultPagePopupEvent extends BaseEvent {

    private YMKResultPagePopupEvent(Builder builder) {
        super("YMK_Result_Page_Popup");
        put("operation", builder.operation.name().toLowerCase(java.util.Locale.US));
        put("event_id", builder.eventId);
        put("template_key", builder.templateKey);
    }

    public enum Operation {
        SHOW,
        SHARE,
        CANCEL
    }

    public static final class Builder {
        private final Operation operation;
        private String eventId = "";
        private String templateKey = "";

        public Builder(Operation operation) {
            this.operation = operation;
        }

        // The contest the result belongs to.
        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        // The collage template the result is shown in.
        public Builder setTemplateKey(String templateKey) {
            this.templateKey = templateKey;
            return this;
        }

        public void send() {
            new YMKResultPagePopupEvent(this).send();
        }
    }
}
