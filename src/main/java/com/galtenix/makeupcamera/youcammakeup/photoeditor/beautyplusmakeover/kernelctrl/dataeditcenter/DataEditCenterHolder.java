package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

/**
 * The edit data of the session, handed to a step as it is: flags set through the holder are the
 * session's own.
 */
public final class DataEditCenterHolder {
    private final DataEditCenter dataEditCenter;

    public DataEditCenterHolder(DataEditCenter dataEditCenter) {
        this.dataEditCenter = dataEditCenter;
    }

    public DataEditCenter getDataEditCenter() {
        return dataEditCenter;
    }
}
