package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user did on the editor's saving page (favourites, fine-tune, help, the feature menu
 * groups). Events wait until the page is left, then {@link #flush()} sends them.
 */
public class YMKSavingPageEvent extends BaseEvent {
    public enum Operation {
        ADD_TO_FAVORITE("add_to_favorite"),
        REMOVE_FROM_FAVORITE("remove_from_favorite"),
        FAVORITE_ICON_CLICK("favorite_icon_click"),
        LONG_PRESS_TO_FAVORITE("long_press_to_favorite"),
        FINE_TUNE("fine_tune"),
        HELP("help"),
        FACE("face"),
        EYE("eye"),
        MOUTH("mouth"),
        HAIR("hair"),
        ACCESSORIES("accessories");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    public enum PageType {
        MAKEUP("makeup");

        final String value;

        PageType(String value) {
            this.value = value;
        }
    }

    private static final List<YMKSavingPageEvent> pending = new ArrayList<>();
    private static volatile PageType pageType = PageType.MAKEUP;

    public YMKSavingPageEvent(Operation operation) {
        super("YMK_Saving_Page");
        put("operation", operation.value);
        put("page_type", pageType.value);
    }

    public static void setPageType(PageType type) {
        pageType = type;
    }

    /** Sends the events kept since the last flush. */
    public static void flush() {
        List<YMKSavingPageEvent> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (YMKSavingPageEvent event : events) {
            event.sendNow();
        }
    }

    /** Keeps the event until the page is left. */
    @Override
    public void send() {
        synchronized (pending) {
            pending.add(this);
        }
    }

    public void report() {
        send();
    }

    private void sendNow() {
        super.send();
    }
}
