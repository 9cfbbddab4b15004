/*
 * Holds one timestamp read from a status reply; nothing in the class sets it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;

/**
 * When the service last changed its skincare data.
 */
public class SkincareStatusResponse extends BaseResponse {
    /**
     * Stays 0 when nothing assigns it.
     */
    private long lastModified;

    public long getLastModified() {
        return lastModified;
    }
}
