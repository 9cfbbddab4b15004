/*
 * Turns the reply's "resultList" array into ordered items, each carrying one card id, and keeps
 * them in a read-only list.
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
 * Which cards the launcher shows, in order, as the service's card ids.
 */
public class GetLauncherFeedResponse extends BaseResponse2 {

    /**
     * One feed entry; only its card id is read from the entry's JSON.
     */
    public static final class ResultListItem {
        public final String cardId;

        ResultListItem(JSONObject json) {
            // Null when the entry has no "cardId" key, so a missing id stays apart from the empty
            // string that optString would give.
            cardId = json.has("cardId") ? json.optString("cardId") : null;
        }
    }

    private final List<ResultListItem> resultList;

    public GetLauncherFeedResponse(String json) throws IOException, JSONException {
        super(json);
        List<ResultListItem> list = new ArrayList<>();
        // A missing or non-array "resultList" value yields an empty feed.
        JSONArray array = this.json.optJSONArray("resultList");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new ResultListItem(item));
                }
            }
        }
        resultList = Collections.unmodifiableList(list);
    }

    public List<ResultListItem> getResultList() {
        return resultList;
    }
}
