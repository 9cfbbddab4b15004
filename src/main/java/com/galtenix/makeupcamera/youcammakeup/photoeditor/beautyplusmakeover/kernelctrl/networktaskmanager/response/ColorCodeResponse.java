/*
 * Parses a reply through BaseResponse2 and exposes its "colorCode" field.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

public class ColorCodeResponse extends BaseResponse2 {

    public ColorCodeResponse(String json) throws ParseException, IOException, JSONException {
        super(json);
    }

    /**
     * Returns an empty string when the "colorCode" key is absent, and it does so whatever the
     * status is.
     */
    public String getColorCode() {
        return json.optString("colorCode", "");
    }

}
