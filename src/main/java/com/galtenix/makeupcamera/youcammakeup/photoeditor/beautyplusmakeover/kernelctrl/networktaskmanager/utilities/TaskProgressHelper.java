package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

/**
 * The progress, 0 to 100, of the network task a progress dialog shows.
 */
public final class TaskProgressHelper {
    public static final TaskProgressHelper instance = new TaskProgressHelper();

    private volatile int progress;

    private TaskProgressHelper() {
    }

    /** Back to no progress, once the dialog is gone. */
    public void reset() {
        progress = 0;
    }
}
