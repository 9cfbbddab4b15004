package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetStoreSettingResponse extends BaseResponse2 {

    public GetStoreSettingResponse() {
    }

    public GetStoreSettingResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
