/*
 * Adds nothing to BaseResponse2; it is built either from reply text or with no text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;

public class TemplateListResponse extends BaseResponse2 {

    public TemplateListResponse() {
    }

    public TemplateListResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
