package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetItemListResponse extends BaseResponse2 {

    public GetItemListResponse() {
    }

    public GetItemListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
