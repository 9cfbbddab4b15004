package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetNoticeResponse extends BaseResponse2 {

    public GetNoticeResponse() {
    }

    public GetNoticeResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
