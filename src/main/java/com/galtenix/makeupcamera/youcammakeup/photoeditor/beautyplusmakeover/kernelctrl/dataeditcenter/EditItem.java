package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;

/**
 * One edit to render: the engine's makeup setting and the accessories drawn over it.
 */
public class EditItem {
    public final MakeupSetting setting;
    public final AccessorySet accessories;

    public EditItem(MakeupSetting setting, AccessorySet accessories) {
        this.setting = setting;
        this.accessories = accessories;
    }

    // A deep copy, so a task can change its item without touching the caller's.
    public EditItem(EditItem other) {
        this(new MakeupSetting(other.setting), new AccessorySet(other.accessories));
    }
}
