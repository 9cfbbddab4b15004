package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.google.gson.Gson;

import org.json.JSONException;

import java.io.IOException;

/**
 * A reply kept as parsed JSON, for subclasses that read their own fields from it.
 */
public class JsonResponse extends BaseResponse2 {

    public static final Gson GSON = BaseResponse.GSON;

    public JsonResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
