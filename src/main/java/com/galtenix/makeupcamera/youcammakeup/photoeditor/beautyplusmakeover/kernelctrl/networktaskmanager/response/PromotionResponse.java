package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class PromotionResponse extends BaseResponse2 {

    public PromotionResponse() {
    }

    public PromotionResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
