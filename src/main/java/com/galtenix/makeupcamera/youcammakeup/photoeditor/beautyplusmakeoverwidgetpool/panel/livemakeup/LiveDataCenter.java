package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;

/**
 * The edit data of the live camera session, shared by its panels.
 */
public final class LiveDataCenter {
    private static volatile DataEditCenter dataEditCenter = new DataEditCenter();

    private LiveDataCenter() {
    }

    public static DataEditCenter getDataEditCenter() {
        return dataEditCenter;
    }

    // A new camera session starts from empty edit data.
    public static void reset() {
        dataEditCenter = new DataEditCenter();
    }
}
