package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetBrandOrderResponse extends BaseResponse2 {

    public GetBrandOrderResponse() {
    }

    public GetBrandOrderResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
