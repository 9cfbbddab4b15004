/*
 * Customer reply with no fields of its own. The no-arg constructor gives an instance without
 * parsing a body.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class CustomerResponse extends BaseResponse2 {

    public CustomerResponse() {
    }

    public CustomerResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
