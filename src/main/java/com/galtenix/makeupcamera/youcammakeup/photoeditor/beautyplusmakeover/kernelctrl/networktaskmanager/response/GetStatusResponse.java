package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetStatusResponse extends BaseResponse2 {

    public GetStatusResponse() {
    }

    public GetStatusResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
