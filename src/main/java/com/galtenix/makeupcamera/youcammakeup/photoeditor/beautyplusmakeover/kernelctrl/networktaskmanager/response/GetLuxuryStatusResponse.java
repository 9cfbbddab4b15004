package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetLuxuryStatusResponse extends BaseResponse2 {

    public GetLuxuryStatusResponse() {
    }

    public GetLuxuryStatusResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
