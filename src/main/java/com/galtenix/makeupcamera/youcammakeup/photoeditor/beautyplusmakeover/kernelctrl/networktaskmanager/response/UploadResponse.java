/*
 * Carries no fields beyond BaseResponse2; the text constructor passes the reply up, and the empty
 * one passes nothing.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class UploadResponse extends BaseResponse2 {

    public UploadResponse() {
    }

    public UploadResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
