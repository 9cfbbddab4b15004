package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The threads the app's lists load their items on.
 */
public final class TaskSchedulers {
    // Database and file reads of the panels' lists.
    public static final Scheduler background = Schedulers.io();

    private TaskSchedulers() {
    }
}
