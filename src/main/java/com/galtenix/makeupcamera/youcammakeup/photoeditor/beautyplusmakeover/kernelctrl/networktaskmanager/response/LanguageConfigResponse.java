package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Settings the service gives for the app's language. Readers take the fields they need from getJson().
 */
public class LanguageConfigResponse extends BaseResponse2 {

    public LanguageConfigResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
