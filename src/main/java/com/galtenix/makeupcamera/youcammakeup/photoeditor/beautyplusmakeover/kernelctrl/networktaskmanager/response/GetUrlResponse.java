/*
 * Holds the url of a @JsonModel reply built on BaseResponse. The constructor sets an empty-string
 * default.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

@JsonModel
public class GetUrlResponse extends BaseResponse {
    private final String url;

    public GetUrlResponse() {
        url = "";
    }

    public String getUrl() {
        return url;
    }

}
