/*
 * Wraps a JSON reply for subclasses to read. The string constructor parses the text, reads its
 * "status" field into a YMKNetworkAPI.ResponseStatus, and keeps both the raw text and the parsed
 * object. Subclasses check that status before reading their own fields. The no-argument
 * constructor gives a reply marked OK with rawJson and json both null.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse2 {
    protected final String rawJson;
    protected final JSONObject json;
    protected final YMKNetworkAPI.ResponseStatus status;

    public BaseResponse2() {
        rawJson = null;
        json = null;
        status = YMKNetworkAPI.ResponseStatus.OK;
    }

    public BaseResponse2(String json) throws IOException, JSONException {
        rawJson = json;
        this.json = new JSONObject(rawJson);
        // getString throws JSONException when "status" is missing. The text is upper-cased with
        // Locale.US so that "ok" becomes OK on a device with any locale. Text that names no
        // constant makes valueOf throw IllegalArgumentException out of the constructor.
        String statusText = this.json.getString("status");
        if (statusText == null) {
            status = YMKNetworkAPI.ResponseStatus.ERROR;
        } else {
            this.status = YMKNetworkAPI.ResponseStatus.valueOf(statusText.toUpperCase(Locale.US));
        }
    }

    public JSONObject getJson() {
        return this.json;
    }

    // The cache stores responses under this name.
    public JSONObject toJson() {
        // Returns the same parsed object as getJson, not a copy.
        return this.json;
    }

    public YMKNetworkAPI.ResponseStatus getStatus() {
        return status;
    }
}
