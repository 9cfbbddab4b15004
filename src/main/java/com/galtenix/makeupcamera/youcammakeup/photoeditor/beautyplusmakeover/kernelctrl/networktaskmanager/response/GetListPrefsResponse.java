/*
 * Adds no fields: the string constructor passes the reply text to the base class, and the other
 * takes no text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetListPrefsResponse extends BaseResponse2 {

    public GetListPrefsResponse() {
    }

    public GetListPrefsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
