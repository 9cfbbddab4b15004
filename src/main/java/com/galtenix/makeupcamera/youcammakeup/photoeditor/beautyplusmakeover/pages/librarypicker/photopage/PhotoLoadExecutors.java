package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread the photo lists of an album are queried on. One thread, so queries run in the order
 * the grids asked for them.
 */
public final class PhotoLoadExecutors {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private PhotoLoadExecutors() {
    }
}
