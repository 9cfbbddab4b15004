package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's shared Rx schedulers.
 */
public final class AppSchedulers {
    // Loading of items and files, off the main thread.
    public static final Scheduler BACKGROUND = Schedulers.io();
    public static final Scheduler background = BACKGROUND;

    private AppSchedulers() {
    }
}
