/*
 * Reads the reply's "links" array into link groups. Each group has an id and a list of items, and
 * each item pairs a sku guid and an item guid with a parsed shopping URI. Parsing nests: the
 * response constructor builds one ECLink per object, and each ECLink builds one ECLinkItem per
 * object in its own "items" array. All of these lists are read-only and fixed at construction.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shopping links that replace the ones sku items carry, grouped by link id.
 */
public class GetReplacedECLinkResponse extends BaseResponse2 {

    /**
     * One replacement link; missing string fields become empty strings rather than null.
     */
    public static final class ECLinkItem {
        /** The sku guid. */
        public final String guid;
        /** Empty: the link serves every item of the sku. */
        public final String itemGuid;
        public final Uri link;

        ECLinkItem(JSONObject json) {
            guid = json.optString("guid", "");
            itemGuid = json.optString("itemGuid", "");
            // A missing "link" parses the empty string, so link is still a Uri object and is not
            // null.
            link = Uri.parse(json.optString("link", ""));
        }
    }

    /**
     * A group of replacement links under one id; an absent or non-array "items" value gives an
     * empty group.
     */
    public static final class ECLink {
        public final String id;
        public final List<ECLinkItem> items;

        ECLink(JSONObject json) {
            id = json.optString("id", "");
            List<ECLinkItem> list = new ArrayList<>();
            JSONArray array = json.optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        list.add(new ECLinkItem(item));
                    }
                }
            }
            items = Collections.unmodifiableList(list);
        }
    }

    private final List<ECLink> links;

    public GetReplacedECLinkResponse(String json) throws IOException, JSONException {
        super(json);
        List<ECLink> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("links");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new ECLink(item));
                }
            }
        }
        links = Collections.unmodifiableList(list);
    }

    public List<ECLink> getLinks() {
        return links;
    }
}
