package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetSkuSetIdListResponse extends BaseResponse2 {

    public GetSkuSetIdListResponse() {
    }

    public GetSkuSetIdListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
