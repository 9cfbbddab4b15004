package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * The templates a brand offers among the asked guids; the reply is a template list.
 */
public class BrandGuidResponse extends ListTemplateResponse {
    public BrandGuidResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
