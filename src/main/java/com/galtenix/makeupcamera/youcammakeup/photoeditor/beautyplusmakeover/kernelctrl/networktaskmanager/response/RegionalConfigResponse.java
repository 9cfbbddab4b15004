package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Settings the service gives for the user's country and language. Readers take the fields they need from getJson().
 */
public class RegionalConfigResponse extends BaseResponse2 {

    public RegionalConfigResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
