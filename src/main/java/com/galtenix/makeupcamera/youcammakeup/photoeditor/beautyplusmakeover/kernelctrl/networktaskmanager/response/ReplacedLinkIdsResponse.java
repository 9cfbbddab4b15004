package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Ids of the shopping links the service replaces for this client.
 */
public class ReplacedLinkIdsResponse extends BaseResponse2 {

    public ReplacedLinkIdsResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
