/*
 * Exposes the reply's "result" object through a small Result wrapper that is made fresh on each
 * getResult call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionResponse extends BaseResponse2 {

    public PromotionResponse() {
    }

    public PromotionResponse(String json) throws IOException, JSONException {
        super(json);
    }

    /** The promotions of the reply, under "result", as JSON. */
    public static final class Result {
        private final JSONObject json;

        Result(JSONObject json) {
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }
    }

    public Result getResult() {
        // A null json or a missing "result" object gives an empty object, so the Result never
        // holds null; otherwise it holds the reply's own object, not a copy.
        JSONObject result = json == null ? null : json.optJSONObject("result");
        return new Result(result == null ? new JSONObject() : result);
    }
}
