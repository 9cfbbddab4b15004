package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class FilterResponse extends BaseResponse2 {

    public FilterResponse() {
    }

    public FilterResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
