/*
 * Adds no fields to BaseResponse2; it can be built from reply text or with no text at all.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class OfferResponse extends BaseResponse2 {

    public OfferResponse() {
    }

    public OfferResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
