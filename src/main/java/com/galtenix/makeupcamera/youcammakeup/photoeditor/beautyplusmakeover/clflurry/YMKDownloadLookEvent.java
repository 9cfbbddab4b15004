package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.Locale;

/** A look's download ended: which look, of what type, where it was started from and whether it came in. */
public final class YMKDownloadLookEvent extends BaseEvent {
    public enum Source {
        CAM
    }

    public YMKDownloadLookEvent(Source source, String guid, String lookType, boolean succeeded) {
        super("YMK_Download_Look");
        put("source", source.name().toLowerCase(Locale.US));
        put("look_guid", guid);
        put("look_type", lookType);
        put("result", succeeded ? "success" : "fail");
    }
}
