package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The service's init reply: where the other servers are, and the business contact details.
 */
public class InitDomainResponse extends BaseResponse2 {

    public static final class BusinessInfo {
        public final String contactUrl;

        BusinessInfo(JSONObject json) {
            contactUrl = json.optString("contactUrl", "");
        }
    }

    private final String aiServerUrl;
    private final BusinessInfo businessInfo;

    public InitDomainResponse(String json) throws IOException, JSONException {
        super(json);
        JSONObject result = this.json.optJSONObject("result");
        if (result == null) {
            result = this.json;
        }
        // optString gives "" for a missing key; null keeps "not given" apart from an empty value.
        aiServerUrl = result.has("aiServerUrl") ? result.optString("aiServerUrl") : null;
        JSONObject business = result.optJSONObject("businessInfo");
        businessInfo = business == null ? null : new BusinessInfo(business);
    }

    public String getAiServerUrl() {
        return aiServerUrl;
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }
}
