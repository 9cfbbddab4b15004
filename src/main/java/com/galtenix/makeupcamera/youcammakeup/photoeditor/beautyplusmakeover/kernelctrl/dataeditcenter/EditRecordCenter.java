package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The edit each image was saved with: committing an image records a copy of its current edit.
 */
public final class EditRecordCenter {
    private static final EditRecordCenter INSTANCE = new EditRecordCenter();

    private final Map<Long, DataEditCenter> records = new ConcurrentHashMap<>();

    private EditRecordCenter() {
    }

    public static EditRecordCenter getInstance() {
        return INSTANCE;
    }

    public void commit(long imageId) {
        records.put(imageId, new DataEditCenter(StatusManager.getInstance().getImageState(imageId).getEditData()));
    }
}
