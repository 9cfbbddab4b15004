package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;

import java.io.IOException;

import org.json.JSONException;

public class GetSkincareProductListResponse extends BaseResponse2 {

    public GetSkincareProductListResponse() {
    }

    public GetSkincareProductListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
