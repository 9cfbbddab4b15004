package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetTopNMakeupCollectionResponse extends BaseResponse2 {

    public GetTopNMakeupCollectionResponse() {
    }

    public GetTopNMakeupCollectionResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
