package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * What the start screen shows, as the service configures it. Readers take the fields they need from getJson().
 */
public class SplashConfigResponse extends BaseResponse2 {

    public SplashConfigResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
