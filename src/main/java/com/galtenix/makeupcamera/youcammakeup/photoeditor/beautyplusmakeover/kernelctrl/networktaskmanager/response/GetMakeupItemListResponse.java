/*
 * Parses each object in the reply's "items" array into makeup item metadata and holds the results,
 * in array order, in a read-only list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata of the makeup items a request asked for, under "items".
 */
public class GetMakeupItemListResponse extends BaseResponse2 {
    private final List<MakeupItemMetadata> items;

    public GetMakeupItemListResponse(String json) throws IOException, JSONException {
        super(json);
        List<MakeupItemMetadata> list = new ArrayList<>();
        // Null when "items" is missing or is not an array, which leaves the list empty instead of
        // throwing.
        JSONArray array = this.json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Non-object entries are skipped before the metadata constructor sees them, so
                    // it only receives JSON objects.
                    list.add(new MakeupItemMetadata(item));
                }
            }
        }
        items = Collections.unmodifiableList(list);
    }

    public List<MakeupItemMetadata> getItems() {
        return items;
    }
}
