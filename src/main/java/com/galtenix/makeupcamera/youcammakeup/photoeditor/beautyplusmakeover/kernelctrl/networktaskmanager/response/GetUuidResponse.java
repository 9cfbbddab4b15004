/*
 * Holds the uuid of a @JsonModel reply built on BaseResponse. The constructor sets an empty-string
 * default.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

@JsonModel
public class GetUuidResponse extends BaseResponse {
    private final String uuid;

    public GetUuidResponse() {
        uuid = "";
    }

    public String getUuid() {
        return uuid;
    }
}
