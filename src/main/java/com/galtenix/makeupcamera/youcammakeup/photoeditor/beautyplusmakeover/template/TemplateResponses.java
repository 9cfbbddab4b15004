/*
 * Turns the text of a template-listing reply into its status and the JSON objects in its "results"
 * array. The single parse call builds a read-only TemplateItem holding that outcome.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replies that list templates by id.
 */
public final class TemplateResponses {

    private TemplateResponses() {
    }

    /** The templates of one reply, each kept as its JSON object. */
    public static final class TemplateItem {
        private final String status;
        private final List<JSONObject> templates;

        TemplateItem(String status, List<JSONObject> templates) {
            this.status = status;
            // getTemplates returns a read-only view of this list, so callers cannot add to or drop
            // from the parsed templates.
            this.templates = Collections.unmodifiableList(templates);
        }

        public String getStatus() {
            return status;
        }

        public List<JSONObject> getTemplates() {
            return templates;
        }
    }

    /** Unreadable text fails with IllegalArgumentException. */
    public static TemplateItem parse(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            List<JSONObject> templates = new ArrayList<>();
            // A reply with no "results" array yields an empty template list rather than an error.
            JSONArray results = reply.optJSONArray("results");
            if (results != null) {
                for (int i = 0; i < results.length(); ++i) {
                    JSONObject item = results.optJSONObject(i);
                    // Entries that are not objects are skipped, so three results holding one
                    // number give two templates.
                    if (item != null) {
                        templates.add(item);
                    }
                }
            }
            // A missing status becomes "".
            return new TemplateItem(reply.optString("status", ""), templates);
        } catch (JSONException e) {
            // Only the top-level parse can throw here, since the opt reads fall back to null or
            // defaults.
            throw new IllegalArgumentException("bad template reply", e);
        }
    }
}
