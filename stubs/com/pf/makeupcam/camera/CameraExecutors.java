// Stand-in for the outside library com.pf.makeupcam: named executors of the camera.
package com.pf.makeupcam.camera;

import java.util.concurrent.Executor;

public final class CameraExecutors {
    // Shares the apply thread, so both names keep one order of effects.
    public static final Executor APPLY_EFFECT = CameraThreads.APPLY_EXECUTOR;

    private CameraExecutors() {
    }
}
