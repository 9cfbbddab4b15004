package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * What the AI look transfer found: either a look (guid) or a sku (type and guid).
 */
public class AiTransferResponse extends BaseResponse2 {
    public final String guid;
    public final String skuType;
    public final String skuGuid;
    public final String skuItemGuid;
    public final String patternGuid;

    public AiTransferResponse(String json) throws IOException, JSONException {
        super(json);
        guid = this.json.optString("guid", "");
        skuType = this.json.optString("skuType", "");
        skuGuid = this.json.optString("skuGuid", "");
        skuItemGuid = this.json.optString("skuItemGuid", "");
        patternGuid = this.json.optString("patternGuid", "");
    }
}
