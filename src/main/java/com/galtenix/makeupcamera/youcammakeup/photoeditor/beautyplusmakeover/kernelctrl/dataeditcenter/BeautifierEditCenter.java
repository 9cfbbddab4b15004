package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;

/**
 * Hands beautify tasks to the engine with the edit parameters of the image they run on.
 */
public final class BeautifierEditCenter {
    private static final BeautifierEditCenter INSTANCE = new BeautifierEditCenter();

    private volatile DataEditCenter params = new DataEditCenter();
    // The item a sample export renders; null means the one of the params.
    private volatile EditItem editItem;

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

    public EditItem getEditItem() {
        EditItem item = editItem;
        return item != null ? item : params.getItem();
    }

    // notify is kept for callers that redraw on a change; nothing here listens for it.
    public void setEditItem(EditItem item, boolean notify) {
        editItem = item;
    }

    // Whether the face data set last has been beautified yet.
    private volatile boolean applied;

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    // The face the beautifier works on: its rectangle, aligned features and size; with notify the
    // task runs on it at once.
    public void setFaceData(com.cyberlink.youcammakeup.jniproxy.FaceRect faceRect, com.cyberlink.youcammakeup.jniproxy.FaceAlignData alignData,
                            int width, int height, boolean notify, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo task) {
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist.getInstance().setFaceRect(faceRect, true);
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist.getInstance().setFaceSize(width, height);
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit.setAlignData(alignData);
        if (notify) {
            submit(task);
        }
    }

    // Runs the task on the whole image; its outcome reaches BeautifierManager's listeners.
    public void submit(BeautifierTaskInfo task) {
        BeautifierManager.getInstance().startTask(null, task).subscribe(progress -> {
        }, error -> com.pf.common.utility.Log.e("BeautifierEditCenter", "task failed", error));
    }
}
