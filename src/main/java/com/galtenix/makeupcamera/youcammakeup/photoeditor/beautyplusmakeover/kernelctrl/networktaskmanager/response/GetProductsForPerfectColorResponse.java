package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetProductsForPerfectColorResponse extends BaseResponse2 {

    public GetProductsForPerfectColorResponse() {
    }

    public GetProductsForPerfectColorResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
