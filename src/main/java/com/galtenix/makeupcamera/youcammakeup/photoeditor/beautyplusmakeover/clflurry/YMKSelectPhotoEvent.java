/*
 * Builds a YMK_Select_Photo event through its builder: operation and page come from the builder's
 * constructor, the ad source from an optional setter, and send turns the builder into the event
 * and sends it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** What happened on the photo library page, e.g. its tile ad showed. */
public class YMKSelectPhotoEvent extends BaseEvent {
    public enum Operation {
        AD_SHOW("ad_show");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    public enum Page {
        NONE("");

        final String value;

        Page(String value) {
            this.value = value;
        }
    }

    private YMKSelectPhotoEvent(Builder builder) {
        super("YMK_Select_Photo");
        put("operation", builder.operation.value);
        // Page.NONE carries an empty value, so with it the page parameter is an empty string.
        put("page", builder.page.value);
        put("ad_source", builder.adSource);
    }

    public static final class Builder {
        private final Operation operation;
        private final Page page;
        /**
         * Defaults to an empty string, so ad_source is put even when setAdSource is never called.
         */
        private String adSource = "";

        public Builder(Operation operation, Page page) {
            this.operation = operation;
            this.page = page;
        }

        public Builder setAdSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        public void send() {
            new YMKSelectPhotoEvent(this).send();
        }
    }
}
