package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class CategoryResponse extends BaseResponse2 {

    public CategoryResponse() {
    }

    public CategoryResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
