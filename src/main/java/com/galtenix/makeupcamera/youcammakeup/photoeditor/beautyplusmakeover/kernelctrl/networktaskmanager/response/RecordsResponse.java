package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class RecordsResponse extends BaseResponse2 {

    public RecordsResponse() {
    }

    public RecordsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
