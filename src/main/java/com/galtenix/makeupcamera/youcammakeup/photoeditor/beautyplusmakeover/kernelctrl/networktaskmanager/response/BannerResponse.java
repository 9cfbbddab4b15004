package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class BannerResponse extends BaseResponse2 {

    public BannerResponse() {
    }

    public BannerResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
