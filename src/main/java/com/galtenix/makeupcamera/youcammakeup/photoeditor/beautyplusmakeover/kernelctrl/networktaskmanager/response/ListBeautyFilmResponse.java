/*
 * Reads an OK reply into FilmEntity objects from "filmList", together with the reply's
 * "totalCount". A non-OK reply sets films to null and totalCount to -1, which lets callers tell a
 * failure apart from an empty list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBeautyFilmResponse extends BaseResponse2 {
    private int totalCount;
    private Collection<FilmEntity> films;

    public ListBeautyFilmResponse(String json) throws IOException, JSONException {
        super(json);

        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            totalCount = -1;
            films = null;
            return;
        }

        parseFilms();
    }

    private void parseFilms() throws IOException, JSONException {
        JSONArray FilmListJsonArray = json.getJSONArray("filmList");

        films = new ArrayList<>();
        // Entries that fail the JSONObject cast, or that FilmEntity rejects, are logged and
        // skipped, so films may hold fewer items than the array.
        for (int i = 0; i < FilmListJsonArray.length(); ++i) {
            try {
                FilmEntity film = new FilmEntity((JSONObject) FilmListJsonArray.get(i));
                films.add(film);
            } catch (Exception e) {
                Log.error("ListBeautyFilmResponse", "parse beauty film metadata exception", e);
            }
        }

        // totalCount comes from the reply, not from films.size(), so it can differ from the number
        // of parsed films. If "totalCount" is missing, JSONException leaves the constructor after
        // films is built.
        this.totalCount = json.getInt("totalCount");
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public Collection<FilmEntity> getFilms() {
        return films;
    }
}
