package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class BrandSettingsResponse extends BaseResponse2 {

    public BrandSettingsResponse() {
    }

    public BrandSettingsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
