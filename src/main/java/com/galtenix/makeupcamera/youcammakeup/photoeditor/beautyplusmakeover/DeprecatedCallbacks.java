/*
 * Deprecated callback interface with no-argument start, stop and cancel notifications.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

@Deprecated
public interface DeprecatedCallbacks {
    @Deprecated
    void onStart();

    @Deprecated
    void onStop();

    @Deprecated
    void onCancel();
}
