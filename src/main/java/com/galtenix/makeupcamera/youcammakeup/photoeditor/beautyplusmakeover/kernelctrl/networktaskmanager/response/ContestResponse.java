package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Contest entries of some looks or collages. Readers take the fields they need from getJson().
 */
public class ContestResponse extends BaseResponse2 {

    public ContestResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
