package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** What the user did on the launcher tab of the main screen. */
public class YMKTabLauncherEvent extends BaseEvent {
    public enum Operation {
        YMK_LAUNCHER_SHOW("ymk_launcher_show"),
        YMK_LAUNCHER("ymk_launcher"),
        YMK_CAMERA("ymk_camera");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    public YMKTabLauncherEvent(Operation operation) {
        super("YMK_Tab_Launcher");
        put("operation", operation.value);
    }
}
