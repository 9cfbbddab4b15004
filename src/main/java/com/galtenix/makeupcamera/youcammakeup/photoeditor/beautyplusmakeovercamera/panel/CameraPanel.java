package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;

/**
 * A live camera panel: the camera hands it the flings made on the preview.
 */
public interface CameraPanel {
    void onFling(FlingGestureListener.Direction direction);
}
