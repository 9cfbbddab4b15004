package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class BrandPayloadResponse extends BaseResponse2 {

    public BrandPayloadResponse() {
    }

    public BrandPayloadResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
