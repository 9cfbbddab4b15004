package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;

/**
 * The makeup the editor shows now (a look, at its strength, or the user's own), which the detail
 * page and the saved result describe.
 */
public final class MakeupStateHolder {
    private static volatile DataEditCenter makeupState;

    private MakeupStateHolder() {
    }

    public static void update(DataEditCenter state) {
        makeupState = state != null ? new DataEditCenter(state) : null;
    }

    // Null until makeup is applied.
    public static DataEditCenter getMakeupState() {
        return makeupState;
    }
}
