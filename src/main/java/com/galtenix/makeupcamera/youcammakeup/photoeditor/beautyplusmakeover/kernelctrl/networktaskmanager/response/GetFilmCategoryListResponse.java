package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetFilmCategoryListResponse extends BaseResponse2 {

    public GetFilmCategoryListResponse() {
    }

    public GetFilmCategoryListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
