package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetCustomerStatusResponse extends BaseResponse2 {

    public GetCustomerStatusResponse() {
    }

    public GetCustomerStatusResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
