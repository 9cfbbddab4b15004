package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies and lookups the app keeps between runs, each under its own preference key.
 */
public final class PreferenceStore {

    private static final String PREFS = "preference_store";

    private PreferenceStore() {
    }

    /** Which beauty-circle post belongs to which look, as the service last sent it. */
    public static final class PostLookMapping {
        private static final String KEY = "post_look_mapping";
        private static SharedPreferences.Editor pending;

        private PostLookMapping() {
        }

        /** Staged until apply(). */
        public static synchronized void save(JSONObject json) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                pending = prefs.edit().putString(KEY, json.toString());
            }
        }

        public static synchronized void apply() {
            if (pending != null) {
                pending.apply();
                pending = null;
            }
        }

        /** Null when nothing was saved or the saved text is unreadable. */
        public static JSONObject get() {
            SharedPreferences prefs = prefs();
            String text = prefs == null ? null : prefs.getString(KEY, null);
            try {
                return text == null ? null : new JSONObject(text);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
