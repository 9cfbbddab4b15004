package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.os.Bundle;

/**
 * A screen the live makeup camera runs in over a stream: it shows the stream's product panel,
 * with the panel's arguments, over the camera.
 */
public interface CameraHost {
    void showProductPanel(Bundle args);
}
