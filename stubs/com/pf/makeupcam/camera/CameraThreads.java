// Stand-in for the outside library com.pf.makeupcam: the camera's worker threads.
package com.pf.makeupcam.camera;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class CameraThreads {
    // One thread, so effects are applied in the order they were asked for.
    public static final Executor APPLY_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CameraThreads-apply");
        t.setDaemon(true);
        return t;
    });

    private CameraThreads() {
    }
}
