package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Content items of one type (e.g. all makeup collections), as the service lists them. Readers take the fields they need from getJson().
 */
public class ContentByTypeResponse extends BaseResponse2 {

    public ContentByTypeResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
