/*
 * Groups the types for page replies: Page reads one page's id, download address and time, and
 * PageEntry maps the pages of a reply by id. The map is filled once in the constructor and is then
 * read-only; get looks one page up and fails when it is absent.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Promotion pages (web pages shown in consultation mode) by id.
 */
public final class PageResponses {

    /**
     * Allows no instances, since the class only holds the nested types.
     */
    private PageResponses() {
    }

    public static final class Page {
        public final String id;
        public final String downloadUrl;
        public final long lastModified;

        Page(JSONObject json) {
            // Missing keys give an empty id and address and a time of 0.
            id = json.optString("id", "");
            downloadUrl = json.optString("downloadUrl", "");
            lastModified = json.optLong("lastModified", 0L);
        }
    }

    /** The pages of one reply. */
    public static final class PageEntry extends BaseResponse2 {
        private final Map<String, Page> pages;

        public PageEntry(String json) throws IOException, JSONException {
            super(json);
            Map<String, Page> map = new HashMap<>();
            JSONArray array = this.json.optJSONArray("results");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        Page page = new Page(item);
                        // A later page with the same id replaces an earlier one, and pages without
                        // an id go under the empty key.
                        map.put(page.id, page);
                    }
                }
            }
            pages = Collections.unmodifiableMap(map);
        }

        /** Fails with IllegalArgumentException for an id the reply does not hold. */
        public Page get(String id) {
            Page page = pages.get(id);
            if (page == null) {
                throw new IllegalArgumentException("no promotion page " + id);
            }
            return page;
        }

        public Map<String, Page> getPages() {
            return pages;
        }
    }
}
