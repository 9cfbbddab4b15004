/*
 * Turns an OK reply's "result" array into BannerItem objects and silently drops entries that fail
 * to construct. A non-OK reply leaves items null. parseItems is static and accepts any JSONObject
 * holding a "result" array.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResponse extends BaseResponse2 {
    private final List<BannerItem> items;

    public ListResponse(String json) throws IOException, JSONException {
        super(json);

        if (this.status != YMKNetworkAPI.ResponseStatus.OK) {
            this.items = null;
            return;
        }

        this.items = parseItems(this.json);
    }

    /**
     * Throws JSONException only when "result" is missing or not an array. Failures on single
     * entries, including entries that are not objects, are caught. So three entries with one bad
     * give a list of two, presized to three.
     */
    public static List<BannerItem> parseItems(final JSONObject jsonObject) throws JSONException {
        final JSONArray jsonArray = jsonObject.getJSONArray("result");

        final List<BannerItem> returnResult = new ArrayList<>(jsonArray.length());
        for (int i = 0, iEnd = jsonArray.length(); i < iEnd; ++i) {
            try {
                final BannerItem bannerItem = new BannerItem(jsonArray.getJSONObject(i));
                returnResult.add(bannerItem);
            } catch (Exception e) {
                // ignoring...
            }
        }

        return returnResult;
    }
}
