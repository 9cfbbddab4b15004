package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class TopNMakeupCollectionResponse extends BaseResponse2 {

    public TopNMakeupCollectionResponse() {
    }

    public TopNMakeupCollectionResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
