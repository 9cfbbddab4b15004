package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetSkuListResponse extends BaseResponse2 {

    public GetSkuListResponse() {
    }

    public GetSkuListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
