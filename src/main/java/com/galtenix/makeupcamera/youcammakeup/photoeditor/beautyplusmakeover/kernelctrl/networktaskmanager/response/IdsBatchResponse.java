/*
 * Adds no fields: the string constructor hands the reply text to the base class, and the other
 * takes none.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class IdsBatchResponse extends BaseResponse2 {

    public IdsBatchResponse() {
    }

    public IdsBatchResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
