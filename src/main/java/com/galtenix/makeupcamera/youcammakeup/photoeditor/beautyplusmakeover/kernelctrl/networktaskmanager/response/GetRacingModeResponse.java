package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetRacingModeResponse extends BaseResponse2 {

    public GetRacingModeResponse() {
    }

    public GetRacingModeResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
