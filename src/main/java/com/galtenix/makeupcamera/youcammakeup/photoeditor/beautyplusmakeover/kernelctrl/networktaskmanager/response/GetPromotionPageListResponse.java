package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion pages by key, under "pages" in the reply. The cache keeps each page's JSON by key.
 */
public class GetPromotionPageListResponse extends BaseResponse2 {

    /** One promotion page, kept as the JSON the service sent. */
    public static final class PromotionPage {
        public final JSONObject json;

        public PromotionPage(JSONObject json) {
            if (json == null) {
                throw new NullPointerException("promotion page json is null");
            }
            this.json = json;
        }
    }

    /** The pages a caller asked for, by key. */
    public static final class PromotionPages {
        private final Map<String, PromotionPage> pages;

        private PromotionPages(Map<String, PromotionPage> pages) {
            this.pages = Collections.unmodifiableMap(new HashMap<>(pages));
        }

        public static PromotionPages fromMap(Map<String, PromotionPage> pages) {
            return new PromotionPages(pages);
        }

        public static PromotionPages fromResponse(GetPromotionPageListResponse response) {
            return new PromotionPages(response.pages);
        }

        public Map<String, PromotionPage> getPages() {
            return pages;
        }

        /** Null when there is no page under key. */
        public PromotionPage get(String key) {
            return pages.get(key);
        }
    }

    private final Map<String, PromotionPage> pages = new HashMap<>();

    public GetPromotionPageListResponse(String json) throws IOException, JSONException {
        super(json);
        JSONObject list = this.json.optJSONObject("pages");
        if (list != null) {
            for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject page = list.optJSONObject(key);
                if (page != null) {
                    pages.put(key, new PromotionPage(page));
                }
            }
        }
    }

    /** Null when the reply has no page under key. */
    public PromotionPage getPage(String key) {
        return pages.get(key);
    }
}
