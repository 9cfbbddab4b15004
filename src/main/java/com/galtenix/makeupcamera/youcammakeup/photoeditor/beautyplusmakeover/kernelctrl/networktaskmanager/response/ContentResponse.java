/*
 * Parses a reply's categoryList array into CategoryEntity objects in array order, and reads the
 * total count that the service reports.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model.CategoryEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The look categories of the "more makeup" page, in the service's order.
 */
public class ContentResponse extends BaseResponse2 {
    private final List<CategoryEntity> categories;
    private final int totalCount;

    public ContentResponse(String json) throws IOException, JSONException {
        super(json);
        List<CategoryEntity> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("categoryList");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                // Entries that aren't JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    list.add(new CategoryEntity(item));
                }
            }
        }
        categories = Collections.unmodifiableList(list);
        // Without a totalCount field, the count defaults to the parsed list's size, so 3 parsed
        // categories give 3. A totalCount the service does send is used as is, even when it
        // differs from the list size.
        totalCount = this.json.optInt("totalCount", list.size());
    }

    public List<CategoryEntity> getCategories() {
        return categories;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
