/*
 * Adds to BaseResponse a test of whether getStatus() reports ResponseStatus.OK.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

public class StatusResponse extends BaseResponse {

    /**
     * Any other status gives false, and so does a null status.
     */
    public boolean isStatusOk() {
        return YMKNetworkAPI.ResponseStatus.OK == getStatus();
    }

}
