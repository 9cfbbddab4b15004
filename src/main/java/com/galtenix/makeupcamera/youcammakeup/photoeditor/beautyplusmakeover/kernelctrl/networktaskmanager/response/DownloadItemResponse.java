/*
 * Download item reply with no fields of its own. One constructor parses a JSON body through the
 * base class, and the other parses nothing.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class DownloadItemResponse extends BaseResponse2 {

    public DownloadItemResponse() {
    }

    public DownloadItemResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
