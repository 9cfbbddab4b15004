/*
 * Two-step callback, onStart then onStop, used to begin and end a piece of work.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

public interface ActivityCallback {
    void onStart();

    void onStop();
}
