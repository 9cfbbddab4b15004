package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class GetFilmListResponse extends BaseResponse2 {

    public GetFilmListResponse() {
    }

    public GetFilmListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
