package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class ProductsForPerfectColorResponse extends BaseResponse2 {

    public ProductsForPerfectColorResponse() {
    }

    public ProductsForPerfectColorResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
