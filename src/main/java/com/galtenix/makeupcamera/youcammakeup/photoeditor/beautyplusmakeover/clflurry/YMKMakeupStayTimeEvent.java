package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import android.os.SystemClock;

/**
 * How long the user stayed in the live makeup camera, and the button that left it; the time runs
 * from the camera's start, which the camera marks with start().
 */
public class YMKMakeupStayTimeEvent extends BaseEvent {

    public enum Button {
        BACK
    }

    private static long startTime = SystemClock.elapsedRealtime();

    /**
     * The live camera starts: the stay is counted from now.
     */
    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public YMKMakeupStayTimeEvent(Button button) {
        super("YMK_Makeup_Stay_Time");
        put("button", button.name().toLowerCase());
        put("stay_seconds", (SystemClock.elapsedRealtime() - startTime) / 1000);
    }
}
