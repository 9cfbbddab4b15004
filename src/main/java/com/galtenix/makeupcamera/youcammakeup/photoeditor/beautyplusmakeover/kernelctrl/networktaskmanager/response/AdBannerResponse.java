package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class AdBannerResponse extends BaseResponse2 {

    public AdBannerResponse() {
    }

    public AdBannerResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
