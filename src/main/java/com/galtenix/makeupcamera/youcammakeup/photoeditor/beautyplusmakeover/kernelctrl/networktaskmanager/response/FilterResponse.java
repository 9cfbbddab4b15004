/*
 * Reads the reply's "items" array into collage entities, one per JSON object, and exposes them as
 * a read-only list built once in the constructor.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collage (filter) templates of a reply, under "items".
 */
public class FilterResponse extends BaseResponse2 {
    private final List<CollageEntity> items;

    public FilterResponse(String json) throws IOException, JSONException {
        super(json);
        List<CollageEntity> list = new ArrayList<>();
        // optJSONArray gives null when "items" is missing or is not an array, and then the list
        // stays empty.
        JSONArray array = this.json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CollageEntity(item));
                }
            }
        }
        // Wrapped so callers of getItems cannot change what the constructor read.
        items = Collections.unmodifiableList(list);
    }

    public List<CollageEntity> getItems() {
        return items;
    }
}
