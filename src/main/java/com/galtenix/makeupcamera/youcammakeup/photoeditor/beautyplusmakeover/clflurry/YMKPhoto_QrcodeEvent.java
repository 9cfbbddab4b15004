package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import android.content.Intent;

/** The QR code page of a saved photo was used; the source says which page opened it. */
public final class YMKPhoto_QrcodeEvent extends BaseEvent {
    private static final String EXTRA_SOURCE = "YMKPhoto_QrcodeEvent.Source";

    private YMKPhoto_QrcodeEvent(Builder builder) {
        super("YMK_Photo_Qrcode");
        put("operation", builder.operation.name().toLowerCase(java.util.Locale.US));
        put("source", builder.source.name().toLowerCase(java.util.Locale.US));
    }

    public enum Operation {
        SHOW
    }

    public enum Source {
        B_A_CARD;

        /** Tells the QR code page which page opened it. */
        public void putInto(Intent intent) {
            intent.putExtra(EXTRA_SOURCE, name());
        }

        /** Null when the intent names no source. */
        public static Source fromIntent(Intent intent) {
            String name = intent != null ? intent.getStringExtra(EXTRA_SOURCE) : null;
            for (Source source : values()) {
                if (source.name().equals(name)) {
                    return source;
                }
            }
            return null;
        }
    }

    public static final class Builder {
        private final Operation operation;
        private final Source source;

        public Builder(Operation operation, Source source) {
            this.operation = operation;
            this.source = source;
        }

        public void send() {
            new YMKPhoto_QrcodeEvent(this).send();
        }
    }
}
