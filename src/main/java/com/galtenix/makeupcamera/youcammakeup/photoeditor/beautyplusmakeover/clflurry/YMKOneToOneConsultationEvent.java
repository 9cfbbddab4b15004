package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * What the user did on the one-to-one consultation screen (the brand walls and their tabs).
 */
public class YMKOneToOneConsultationEvent extends BaseEvent {

    public enum Operation {
        SHOW, NO_ONLINE_SHOW, RECENT_SHOW, BRAND_SHOW, CALL_NOW, REMIND_ME, CANCEL_REMINDER, SHOP_CART,
        RATING, INTRO_VIDEO, EL_WEB_MESSAGE, BALANCE, BACK
    }

    /** The tabs of the consultation screen, as the event names them. */
    public enum Tab {
        CALL("call"), RECENT_SHOW("recent");

        private final String value;

        Tab(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /** Whether the user signed up on the way to the consultation. */
    public enum RegisterPage {
        YES("yes"), NO("no");

        private final String value;

        RegisterPage(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Set by the sign-up page; every later event of the session reports it. */
    public static volatile String registerPage = RegisterPage.NO.getValue();

    YMKOneToOneConsultationEvent(ConsultationEventBuilder builder) {
        super("YMK_1to1_Consultation");
        put("operation", builder.operation.name().toLowerCase(java.util.Locale.US));
        put("brand_id", builder.brandId);
        put("tab", builder.tab);
        if (builder.online != null) {
            put("online", builder.online);
        }
        put("register_page", registerPage);
    }

    public static class ConsultationEventBuilder {
        private final Operation operation;
        private String brandId = "";
        private String tab = "";
        private Boolean online;

        public ConsultationEventBuilder(Operation operation) {
            this.operation = operation;
        }

        public ConsultationEventBuilder setBrandId(String brandId) {
            this.brandId = brandId != null ? brandId : "";
            return this;
        }

        public ConsultationEventBuilder setTab(String tab) {
            this.tab = tab != null ? tab : "";
            return this;
        }

        public ConsultationEventBuilder setOnline(boolean online) {
            this.online = online;
            return this;
        }

        public void send() {
            new YMKOneToOneConsultationEvent(this).send();
        }
    }
}
