/*
 * Exposes the current host Activity as an RxJava Observable stream.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;

public interface ActivityProvider {
    io.reactivex.Observable<Activity> observeActivity();
}
