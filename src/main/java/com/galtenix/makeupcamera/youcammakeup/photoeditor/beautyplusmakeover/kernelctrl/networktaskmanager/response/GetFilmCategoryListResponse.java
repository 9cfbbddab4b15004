/*
 * Holds film categories and a total count. They are either read from the reply's "categories"
 * array and "totalSize", or set through the setters on an instance made with the empty
 * constructor. Unlike the other list replies here, the collection is a plain list that can be
 * changed or replaced after construction.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The beauty film categories, in the order to show them. The cache also builds one from the
 * stored rows.
 */
public class GetFilmCategoryListResponse extends BaseResponse2 {
    /**
     * Starts empty, so an instance made with the empty constructor returns no null before
     * setCategories runs.
     */
    private Collection<FilmCategory> categories = Collections.emptyList();
    private int totalSize;

    public GetFilmCategoryListResponse() {
    }

    public GetFilmCategoryListResponse(String json) throws IOException, JSONException {
        super(json);
        Collection<FilmCategory> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("categories");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new FilmCategory(item));
                }
            }
        }
        categories = list;
        // Falls back to the number of parsed categories when "totalSize" is missing or not a
        // number: a reply with three category objects and no total gives 3.
        totalSize = this.json.optInt("totalSize", list.size());
    }

    public Collection<FilmCategory> getCategories() {
        return categories;
    }

    public void setCategories(Collection<FilmCategory> categories) {
        this.categories = categories;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
