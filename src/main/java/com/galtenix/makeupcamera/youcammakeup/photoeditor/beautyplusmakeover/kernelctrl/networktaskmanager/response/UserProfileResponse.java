package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The service's user profile (the app settings it hands out) and the version it is at.
 */
public class UserProfileResponse extends BaseResponse2 {
    private final String version;
    private final String profile;

    public UserProfileResponse(String json) throws IOException, JSONException {
        super(json);
        // A missing version stays null, which the sync treats as changed.
        version = this.json.has("version") ? this.json.optString("version") : null;
        JSONObject value = this.json.optJSONObject("profile");
        profile = value != null ? value.toString() : this.json.optString("profile", "");
    }

    public String getVersion() {
        return version;
    }

    /** The profile as JSON text. */
    public String getProfile() {
        return profile;
    }
}
