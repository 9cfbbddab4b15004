/*
 * Its static send reports an acne check starting, tagged with the entry point.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * An acne check was started, and where from.
 */
public final class YMKAcneDiagnosticEvent extends BaseEvent {

    public enum Source {
        SKIN_DIARY_BUTTON("skin_diary_button"), SKIN_DIARY_RING("skin_diary_ring");

        /**
         * The value reported as the source parameter.
         */
        final String value;

        Source(String value) {
            this.value = value;
        }
    }

    private YMKAcneDiagnosticEvent() {
        super("YMK_Acne_Diagnostic");
    }

    /** The look guid, when given, is added. */
    public static void send(Source source, String lookGuid) {
        YMKAcneDiagnosticEvent event = new YMKAcneDiagnosticEvent();
        // A null source is sent as an empty string, not left out.
        event.put("source", source != null ? source.value : "");
        if (lookGuid != null) {
            event.put("look_guid", lookGuid);
        }
        // send() also adds the current session id.
        event.send();
    }
}
