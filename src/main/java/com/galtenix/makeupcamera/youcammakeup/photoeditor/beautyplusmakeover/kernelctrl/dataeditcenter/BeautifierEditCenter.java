package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;

/**
 * Hands beautify tasks to the engine with the edit parameters of the image they run on.
 */
public final class BeautifierEditCenter {
    private static final BeautifierEditCenter INSTANCE = new BeautifierEditCenter();

    private volatile DataEditCenter params = new DataEditCenter();

    private BeautifierEditCenter() {
    }

    public static BeautifierEditCenter getInstance() {
        return INSTANCE;
    }

    public DataEditCenter getParams() {
        return params;
    }

    public void setParams(DataEditCenter params) {
        this.params = params != null ? params : new DataEditCenter();
    }

    // Runs the task on the whole image; its outcome reaches BeautifierManager's listeners.
    public void submit(BeautifierTaskInfo task) {
        BeautifierManager.getInstance().startTask(null, task).subscribe(progress -> {
        }, error -> com.pf.common.utility.Log.e("BeautifierEditCenter", "task failed", error));
    }
}
