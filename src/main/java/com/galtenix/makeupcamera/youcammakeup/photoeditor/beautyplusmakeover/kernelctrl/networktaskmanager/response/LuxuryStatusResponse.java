/*
 * Adds nothing to BaseResponse2: one constructor passes the reply text up, and the other builds an
 * instance without any text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class LuxuryStatusResponse extends BaseResponse2 {

    public LuxuryStatusResponse() {
    }

    public LuxuryStatusResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
