package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.io.IOException;

import org.json.JSONException;

/**
 * A page of notices; the app keeps how many there are in all.
 */
public class GetNoticeResponse extends BaseResponse2 {
    private final int totalCount;

    public GetNoticeResponse(String json) throws IOException, JSONException {
        super(json);
        totalCount = this.json.optInt("totalSize", 0);
    }

    public int getTotalCount() {
        return totalCount;
    }
}
