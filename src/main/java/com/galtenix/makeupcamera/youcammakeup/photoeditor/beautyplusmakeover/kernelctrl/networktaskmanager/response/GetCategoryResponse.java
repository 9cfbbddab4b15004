/*
 * Builds a list of MakeupCategory objects from the "categoryList" array of an OK reply, and skips
 * and logs each entry that fails to construct. A non-OK reply gives an empty list. The no-argument
 * constructor leaves the list null.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * GetCategoryResponse
 */
public class GetCategoryResponse extends BaseResponse2 {
    private final String tag = "GetCategoryResponse";

    List<MakeupCategory> categories;

    public GetCategoryResponse() {
    }

    public GetCategoryResponse(String json) throws IOException, JSONException {
        super(json);

        // Unlike the no-argument constructor, a failed reply gets an empty list, so getCategories
        // returns non-null on this path.
        if (this.status != YMKNetworkAPI.ResponseStatus.OK) {
            categories = new ArrayList<>();
            return;
        }

        // A missing "categoryList" throws JSONException out of the constructor, unlike a bad
        // single entry.
        JSONArray categoryJSONArray = this.json.getJSONArray("categoryList");

        this.categories = new ArrayList<>(categoryJSONArray.length());

        // Each entry is parsed on its own, so a malformed one is logged with its raw value and
        // dropped while the others are kept. For example, three entries with the second one bad
        // give a list of two.
        for (int j = 0; j < categoryJSONArray.length(); ++j) {
            try {
                MakeupCategory newCategory = new MakeupCategory(categoryJSONArray.getJSONObject(j));
                this.categories.add(newCategory);
            } catch (Exception e) {
                Log.error(tag, "makeup category json parsing failed: " + categoryJSONArray.opt(j), e);
            }
        }
    }

    public List<MakeupCategory> getCategories() {
        return this.categories;
    }
}
