package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.pf.common.utility.Log;

/**
 * Keeps the last init reply of the content service for the screens that read it.
 */
public final class YMKInitDomainHandler {

    private static final String TAG = "YMKInitDomainHandler";

    private static volatile String rawResponse;
    private static volatile InitDomainResponse response;

    private YMKInitDomainHandler() {
    }

    /** A reply that does not parse is dropped, so readers keep seeing the last good one. */
    static void setResponse(String body) {
        try {
            response = new InitDomainResponse(body);
            rawResponse = body;
        } catch (Exception e) {
            Log.e(TAG, "bad init reply", e);
        }
    }

    static void setResponse(InitDomainResponse parsed) {
        response = parsed;
        rawResponse = parsed.getJson().toString();
    }

    public static String getRawResponse() {
        return rawResponse;
    }

    public static InitDomainResponse getResponse() {
        return response;
    }

    public static InitDomainResponse getInitResponse() {
        return response;
    }

    public static InitDomainResponse getInitDomain() {
        return response;
    }
}
