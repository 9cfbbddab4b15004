/*
 * Declares the callbacks a live camera screen implements, so that camera events such as readiness,
 * recording state and deep links can update its controls and layout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.net.Uri;
import android.view.View;

public interface LiveCameraListener {
    void onCameraReady();

    void setRecording(boolean recording);

    void setSnapEnabled(boolean enabled);

    void setFlashEnabled(boolean enabled);

    void openDeepLink(Uri uri);

    void onCameraClosed();

    void setViewVisible(View view, boolean visible);

    void animateCamera(boolean focused, float zoomScale, boolean animated);

    void setLivePanel(boolean livePanel);
}
