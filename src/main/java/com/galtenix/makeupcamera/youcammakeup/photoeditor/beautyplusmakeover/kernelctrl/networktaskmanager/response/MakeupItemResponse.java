/*
 * Keeps the objects of the reply's "results" array as a read-only list and reads a total count,
 * both once in the constructor.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makeup items (looks, templates) as the service lists them, one JSON object each.
 */
public class MakeupItemResponse extends BaseResponse2 {
    private final List<JSONObject> items;
    private final int totalSize;

    public MakeupItemResponse(String json) throws IOException, JSONException {
        super(json);
        JSONArray array = this.json.optJSONArray("results");
        List<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Entries that are not JSON objects, such as strings or nulls, give null here and
                // are dropped rather than stored.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        items = Collections.unmodifiableList(list);
        // When "totalSize" is missing or cannot be read as a number, the count of kept items is
        // used, so three objects and no total give 3.
        totalSize = this.json.optInt("totalSize", list.size());
    }

    public List<JSONObject> getItems() {
        return items;
    }

    /** How many items the whole list has, over all pages. */
    public int getTotalSize() {
        return totalSize;
    }
}
