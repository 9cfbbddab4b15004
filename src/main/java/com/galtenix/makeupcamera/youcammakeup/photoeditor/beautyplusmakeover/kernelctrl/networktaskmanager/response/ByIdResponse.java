package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class ByIdResponse extends BaseResponse2 {

    public ByIdResponse() {
    }

    public ByIdResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
