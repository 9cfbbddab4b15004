package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetKeyedDataResponse extends BaseResponse2 {

    public GetKeyedDataResponse() {
    }

    public GetKeyedDataResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
