package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.widget.TextView;

import com.pf.makeupcam.camera.EffectPipeline;

/**
 * The live camera that the AI beauty adviser's suggested looks are tried on: the pipeline a look
 * is put on, and the text over the preview naming the look that is on.
 */
public class AiBaTryLookCameraCtrl {
    private final EffectPipeline cameraSession;
    private final TextView lookName;

    public AiBaTryLookCameraCtrl(EffectPipeline cameraSession, TextView lookName) {
        this.cameraSession = cameraSession;
        this.lookName = lookName;
    }

    public EffectPipeline getCameraSession() {
        return cameraSession;
    }

    // Told from the pipeline's thread once the look is on.
    public void setLookName(String name) {
        lookName.post(() -> lookName.setText(name));
    }
}
