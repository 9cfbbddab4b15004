package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.Locale;

/** The community sign-up page: shown, and which of its buttons was used. */
public final class YMKPopupDownloadEvent extends BaseEvent {
    public enum Operation {
        SHOW,
        SIGN_UP,
        CONNECT_WITH_SOCIAL,
        OTHERS,
        LOG_IN,
        CANCEL
    }

    public YMKPopupDownloadEvent(Operation operation) {
        super("YMK_Popup_Download");
        put("operation", operation.name().toLowerCase(Locale.US));
    }
}
