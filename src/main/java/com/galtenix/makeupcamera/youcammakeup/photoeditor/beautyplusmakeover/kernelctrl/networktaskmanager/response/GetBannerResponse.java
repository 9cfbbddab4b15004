package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetBannerResponse extends BaseResponse2 {

    public GetBannerResponse() {
    }

    public GetBannerResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
