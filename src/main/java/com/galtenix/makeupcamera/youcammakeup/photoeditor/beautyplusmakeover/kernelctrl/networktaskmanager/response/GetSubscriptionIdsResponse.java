package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetSubscriptionIdsResponse extends BaseResponse2 {

    public GetSubscriptionIdsResponse() {
    }

    public GetSubscriptionIdsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
