package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetPromotionPageListResponse extends BaseResponse2 {

    public GetPromotionPageListResponse() {
    }

    public GetPromotionPageListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
