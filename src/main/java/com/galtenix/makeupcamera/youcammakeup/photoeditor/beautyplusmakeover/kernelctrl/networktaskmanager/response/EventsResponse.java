package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class EventsResponse extends BaseResponse2 {

    public EventsResponse() {
    }

    public EventsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
