package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * The newest template version of a type, for telling whether local templates are out of date. Readers take the fields they need from getJson().
 */
public class TemplateVersionResponse extends BaseResponse2 {

    public TemplateVersionResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
