/*
 * Reports a full-screen ad being shown as the YMK_Ad_Popup event. The constructor is private, so
 * callers use the static send, which puts the page's value and sends the event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** A full-screen ad was shown, and on which page. */
public class YMKAdPopupEvent extends BaseEvent {
    public enum Page {
        LAUNCHER("launcher");

        final String value;

        Page(String value) {
            this.value = value;
        }
    }

    private YMKAdPopupEvent(Page page) {
        super("YMK_Ad_Popup");
        put("page", page.value);
    }

    public static void send(Page page) {
        new YMKAdPopupEvent(page).send();
    }
}
