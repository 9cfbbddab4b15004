/*
 * Reads the reply's "guids" array into a read-only list of strings.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Of the asked guids, those a brand offers.
 */
public class GuidsByBrandResponse extends BaseResponse2 {
    private final List<String> guids;

    public GuidsByBrandResponse(String json) throws IOException, JSONException {
        super(json);
        List<String> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("guids");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Every position is kept: optString turns non-string entries into their text, so
                // the list length equals the array length. A missing array leaves the list empty.
                list.add(array.optString(i));
            }
        }
        guids = Collections.unmodifiableList(list);
    }

    public List<String> getGuids() {
        return guids;
    }
}
