package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage event of the live makeup camera: what was done, in which camera mode and tab.
 */
public class YMKLiveCamEvent {

    public enum Operation {
        SCAN_PRODUCT, BUY_NOW, ADD_TO_CART, ADD_TO_CART_ON_BALL, EFFECT, LOOKS, MAKEUP,
        COLOR_INTENSITY, SHINE_INTENSITY, MORE_PREMIUM, TAB_PAGE_SHOW
    }

    public enum Mode {
        CAMERA, VIDEO
    }

    // Sent events are kept in memory; nothing leaves the device.
    private static final List<Map<String, String>> sentEvents = new ArrayList<>();

    private final Map<String, String> params = new HashMap<>();

    public YMKLiveCamEvent(Operation operation, Mode mode, LiveCategoryCtrl.TabCategory tab) {
        params.put("operation", operation.name().toLowerCase());
        params.put("mode", mode != null ? mode.name().toLowerCase() : "");
        params.put("tab", tab != null ? tab.name().toLowerCase() : "");
    }

    public void send() {
        synchronized (sentEvents) {
            sentEvents.add(Collections.unmodifiableMap(new HashMap<>(params)));
        }
    }

    public static List<Map<String, String>> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }
}
