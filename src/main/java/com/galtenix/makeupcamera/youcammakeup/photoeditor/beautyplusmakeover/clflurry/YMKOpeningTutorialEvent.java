/*
 * Builds and sends a YMK_Opening_Tutorial event: the builder collects the operation and the page,
 * and its send hands itself to the event's constructor, which puts both as parameters before the
 * event sends itself.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.Locale;

/** The opening tutorial: a page shown, or Get started tapped, with the page it was on. */
public final class YMKOpeningTutorialEvent extends BaseEvent {
    public enum Operation {
        SHOW,
        GET_STARTED
    }

    YMKOpeningTutorialEvent(OpeningTutorialEventBuilder builder) {
        super("YMK_Opening_Tutorial");
        // Locale.US keeps the lower-casing independent of the device language, so GET_STARTED
        // becomes get_started; a null operation throws here.
        put("operation", builder.operation.name().toLowerCase(Locale.US));
        put("page", builder.page);
    }

    public static final class OpeningTutorialEventBuilder {
        private final Operation operation;
        /**
         * Stays 0 when setPage is not called.
         */
        private int page;

        public OpeningTutorialEventBuilder(Operation operation) {
            this.operation = operation;
        }

        public OpeningTutorialEventBuilder setPage(int page) {
            this.page = page;
            return this;
        }

        public void send() {
            new YMKOpeningTutorialEvent(this).send();
        }
    }
}
