package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * What was done in the diary's dialogs, and which one.
 */
public final class DiaryEvent extends BaseEvent {
    private DiaryEvent(String operation) {
        super("YMK_Diary");
        put("operation", operation != null ? operation : "");
    }

    public static DiaryEvent of(String operation) {
        return new DiaryEvent(operation);
    }

    /** The dialog, e.g. "diary_preview". */
    public DiaryEvent setSource(String source) {
        put("source", source != null ? source : "");
        return this;
    }
}
