package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class MakeupCollectionResponse extends BaseResponse2 {

    public MakeupCollectionResponse() {
    }

    public MakeupCollectionResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
