package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.Locale;

/** The before/after collage page: what the user did there and which collage page showed. */
public class YMKBeforeAfterEvent extends BaseEvent {
    public enum Operation {
        SHOW, PAGE, BACK, HOME, SHARE, SAVE, PRINT, GET_QR_CODE
    }

    // Whether the user swiped to another collage since the page opened.
    private static volatile boolean swiped;

    public YMKBeforeAfterEvent(Operation operation, String pageKey) {
        super("YMK_Before_After");
        put("operation", operation.name().toLowerCase(Locale.US));
        put("page_key", pageKey);
        put("swiped", swiped ? "yes" : "no");
    }

    // A collage page showed.
    public YMKBeforeAfterEvent(String pageKey) {
        this(Operation.PAGE, pageKey);
    }

    public static void setSwiped(boolean value) {
        swiped = value;
    }
}
