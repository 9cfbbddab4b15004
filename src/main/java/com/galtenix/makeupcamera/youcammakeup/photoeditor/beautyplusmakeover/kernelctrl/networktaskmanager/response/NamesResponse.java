/*
 * Keeps each object of the reply's "results" array, in order, as a read-only list built once in
 * the constructor; getResults returns that same list on every call.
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
 * A list reply; each entry of "results" is kept as its JSON object.
 */
public class NamesResponse extends BaseResponse2 {
    private final List<JSONObject> results;

    public NamesResponse(String json) throws IOException, JSONException {
        super(json);
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("results");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Entries that are not JSON objects are skipped, and a missing or non-array
                // "results" leaves the list empty.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        results = Collections.unmodifiableList(list);
    }

    public List<JSONObject> getResults() {
        return results;
    }
}
