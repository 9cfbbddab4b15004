/*
 * Callback contract for video dialog events: ready, failure with message, pause and dismissal.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.dialogs;

public interface VideoDialogCallback {
    void onReady();
    void onFailed(String error);
    void onPause();
    void onDismiss();
}
