package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.perfectcorp.model.Cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Result pages (posts) of the asked action codes, keyed by code.
 */
public class GetResultPagesResponse extends BaseResponse2 {

    public static final class ResultPage {
        public final String actCode;
        public final String url;

        ResultPage(JSONObject json) {
            actCode = json.optString("actCode", "");
            url = json.optString("url", "");
        }
    }

    private final List<ResultPage> results;
    private Collection<String> keys = Collections.emptyList();

    public GetResultPagesResponse(String json) throws IOException, JSONException {
        super(json);
        JSONArray array = this.json.optJSONArray("results");
        List<ResultPage> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new ResultPage(item));
                }
            }
        }
        results = Collections.unmodifiableList(list);
    }

    public List<ResultPage> getResults() {
        return results;
    }

    /** The action codes this reply answers; they make its cache key. */
    public void setKeys(Collection<String> keys) {
        this.keys = keys;
    }

    /** The reply as a cache row under the key of its action codes. */
    public Cache toCache() {
        return new Cache(getCacheKey(keys), rawJson);
    }

    /** The same codes in any order give the same key. */
    public static String getCacheKey(Collection<String> actCodes) {
        return "GetResultPages:" + String.join(",", new TreeSet<>(actCodes));
    }
}
