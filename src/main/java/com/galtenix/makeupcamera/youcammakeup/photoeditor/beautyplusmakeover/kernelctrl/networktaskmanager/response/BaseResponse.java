package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the replies that Gson reads straight into fields. Every reply carries a status.
 */
public class BaseResponse {

    /** One Gson for all replies; the other names are what older callers call it. */
    public static final Gson GSON = new GsonBuilder().create();
    public static final Gson gson = GSON;
    public static final Gson converter = GSON;
    public static final Gson RESPONSE_TYPE = GSON;

    /** Null until read from a reply. */
    private final YMKNetworkAPI.ResponseStatus status;

    public BaseResponse() {
        status = null;
    }

    public YMKNetworkAPI.ResponseStatus getStatus() {
        return status;
    }
}
