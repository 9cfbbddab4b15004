package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class SkuSetIdListResponse extends BaseResponse2 {

    public SkuSetIdListResponse() {
    }

    public SkuSetIdListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
