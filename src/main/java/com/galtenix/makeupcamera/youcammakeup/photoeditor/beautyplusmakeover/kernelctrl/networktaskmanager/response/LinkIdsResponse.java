/*
 * Turns the reply's "ids" array into a read-only list of strings once, in the constructor, and
 * getIds hands back that same list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ids of the replaced shopping links that apply to this client.
 */
public class LinkIdsResponse extends ReplacedLinkIdsResponse {
    private final List<String> ids;

    public LinkIdsResponse(String json) throws IOException, JSONException {
        super(json);
        List<String> list = new ArrayList<>();
        // No "ids" array gives an empty list; optString turns each entry to text, so 7 becomes
        // "7".
        JSONArray array = this.json.optJSONArray("ids");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                list.add(array.optString(i));
            }
        }
        ids = Collections.unmodifiableList(list);
    }

    public List<String> getIds() {
        return ids;
    }
}
