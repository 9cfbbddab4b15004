/*
 * Keeps each object of the reply's "items" array as raw JSON in a read-only list, so callers can
 * store or parse each item themselves.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items the service sent, under "items", kept as their JSON so the cache can store each one.
 */
public class GetItemListResponse extends BaseResponse2 {
    private final List<JSONObject> items;

    public GetItemListResponse(String json) throws IOException, JSONException {
        super(json);
        List<JSONObject> list = new ArrayList<>();
        // A missing or non-array "items" value gives an empty list, and non-object entries are
        // skipped.
        JSONArray array = this.json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        items = Collections.unmodifiableList(list);
    }

    /**
     * Returns the same unmodifiable list on every call, in array order.
     */
    public List<JSONObject> getItemJsons() {
        return items;
    }
}
