/*
 * Adds no fields: the string constructor passes the reply text to the base class, and the other
 * takes no text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetSettingPrefsResponse extends BaseResponse2 {

    public GetSettingPrefsResponse() {
    }

    public GetSettingPrefsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
