/*
 * Keeps the objects of the reply's "results" array as a read-only list and turns them into
 * SkuSeriesItem values on request. The list is built once in the constructor, while getSeriesItems
 * builds new items from it each time it is called.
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
public class SkuSeriesResponse extends BaseResponse2 {
    private final List<JSONObject> results;

    public SkuSeriesResponse(String json) throws IOException, JSONException {
        super(json);
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("results");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Non-object entries are dropped here, so they never become series items.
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

    /** The series the server described, one per result. */
    public List<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSeriesItem> getSeriesItems() {
        // The returned list is a new, changeable ArrayList in the order of the results; empty
        // results give an empty list.
        List<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSeriesItem> items = new ArrayList<>();
        for (JSONObject result : results) {
            items.add(new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSeriesItem(result));
        }
        return items;
    }
}
