package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/**
 * A makeup feature was tried on, on one of the camera pages.
 */
public class YMKTryoutEvent extends BaseEvent {

    public enum Page {
        LIVE_CAM("livecam"), HAIR_CAM("haircam");

        final String value;

        Page(String value) {
            this.value = value;
        }
    }

    // How the current session has tried features so far; every tryout event reports it.
    private static volatile boolean tried;
    private static volatile boolean longTry;

    public YMKTryoutEvent(YMKFeatures.EventFeature feature, Page page) {
        super("YMK_Tryout");
        put("feature", feature != null ? feature.name() : "");
        put("page", page != null ? page.value : "");
    }

    public static void setTryoutState(boolean tried, boolean longTry) {
        YMKTryoutEvent.tried = tried;
        YMKTryoutEvent.longTry = longTry;
    }

    /**
     * Records a tryout of the given kind and reports the session's tryout state.
     */
    public static void send(boolean tried, boolean longTry) {
        setTryoutState(tried, longTry);
        BaseEvent state = new BaseEvent("YMK_Tryout_State");
        state.put("tried", tried);
        state.put("long", longTry);
        state.send();
    }

    /**
     * Adds the session's tryout state; returns this event for sending.
     */
    public YMKTryoutEvent prepare() {
        put("tried", tried);
        put("long", longTry);
        return this;
    }

    public YMKTryoutEvent getDetail() {
        return this;
    }

    // Adds the session's tryout state and sends the event.
    public void update() {
        prepare().send();
    }
}
