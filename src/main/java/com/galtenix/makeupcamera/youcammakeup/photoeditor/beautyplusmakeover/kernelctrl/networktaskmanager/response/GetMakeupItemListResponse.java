package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetMakeupItemListResponse extends BaseResponse2 {

    public GetMakeupItemListResponse() {
    }

    public GetMakeupItemListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
