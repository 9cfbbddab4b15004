package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class RacingModeResponse extends BaseResponse2 {

    public RacingModeResponse() {
    }

    public RacingModeResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
