/*
 * Adds no fields to BaseResponse2; one constructor takes the reply text, and the other takes none.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class SimpleResponse extends BaseResponse2 {

    public SimpleResponse() {
    }

    public SimpleResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
