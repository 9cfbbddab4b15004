/*
 * Reads a page of films from the reply's "films" array into a read-only list, plus the category's
 * total film count from "totalSize".
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.Film;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the films of one category, and how many films the category has in all.
 */
public class GetFilmListResponse extends BaseResponse2 {
    private final List<Film> films;
    private final long totalCount;

    public GetFilmListResponse(String json) throws IOException, JSONException {
        super(json);
        List<Film> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("films");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Only object entries become Film instances; others are skipped, so the page
                    // can be shorter than the array.
                    list.add(new Film(item));
                }
            }
        }
        films = Collections.unmodifiableList(list);
        // Defaults to 0 when "totalSize" is absent or not numeric, rather than to the page size: a
        // page of 20 films with no total reports 0.
        totalCount = this.json.optLong("totalSize", 0L);
    }

    public Collection<Film> getFilms() {
        return films;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
