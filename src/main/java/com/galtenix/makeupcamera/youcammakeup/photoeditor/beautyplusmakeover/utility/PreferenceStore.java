package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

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
        private static final String TIME_KEY = KEY + "_updated";
        private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(1);
        private static SharedPreferences.Editor pending;

        private PostLookMapping() {
        }

        /** Staged until apply(). */
        public static synchronized void save(JSONObject json) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                pending = prefs.edit().putString(KEY, json.toString()).putLong(TIME_KEY, System.currentTimeMillis());
            }
        }

        /** True when nothing was saved yet or the reply is older than a day. */
        public static boolean isExpired() {
            SharedPreferences prefs = prefs();
            long updated = prefs == null ? 0 : prefs.getLong(TIME_KEY, 0);
            return updated == 0 || System.currentTimeMillis() - updated > MAX_AGE_MILLIS;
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

    /** The SKU statuses of the last status reply, to tell which SKUs changed since. */
    public static final TimedJson SKU_STATUS = new TimedJson("sku_status", TimeUnit.DAYS.toMillis(1));

    /** The ids of SKUs in preview, fetched page by page from the store. */
    public static final TimedJson productPreviews = new TimedJson("product_previews", TimeUnit.DAYS.toMillis(1));

    /**
     * A JSON text with the time it was last updated; it counts as expired when it was never
     * updated or the update is older than maxAgeMillis.
     */
    public static final class TimedJson {
        private final String key;
        private final String timeKey;
        private final long maxAgeMillis;
        private SharedPreferences.Editor pending;

        TimedJson(String key, long maxAgeMillis) {
            this.key = key;
            this.timeKey = key + "_updated";
            this.maxAgeMillis = maxAgeMillis;
        }

        /** Staged with the current time as update time until commit(). */
        public synchronized void set(JSONObject json) {
            stage(json.toString());
        }

        public synchronized void commit() {
            if (pending != null) {
                pending.commit();
                pending = null;
            }
        }

        /** Stores the text now, keeping the update time as it is. */
        public void save(String json) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putString(key, json).apply();
            }
        }

        public void markUpdated() {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putLong(timeKey, System.currentTimeMillis()).apply();
            }
        }

        public boolean isExpired() {
            SharedPreferences prefs = prefs();
            long updated = prefs == null ? 0 : prefs.getLong(timeKey, 0);
            return updated == 0 || System.currentTimeMillis() - updated > maxAgeMillis;
        }

        /** The stored object, or null when nothing was stored or the text is unreadable. */
        public JSONObject get() {
            String text = text();
            try {
                return text == null ? null : new JSONObject(text);
            } catch (JSONException e) {
                return null;
            }
        }

        /** The stored array, or null when nothing was stored or the text is unreadable. */
        public JSONArray load() {
            String text = text();
            try {
                return text == null ? null : new JSONArray(text);
            } catch (JSONException e) {
                return null;
            }
        }

        /** Forgets the text and its update time; written in the background. */
        public synchronized void clear() {
            pending = null;
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().remove(key).remove(timeKey).apply();
            }
        }

        /** Like clear(), but written before it returns. */
        public synchronized void clearNow() {
            pending = null;
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().remove(key).remove(timeKey).commit();
            }
        }

        private void stage(String text) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                pending = prefs.edit().putString(key, text).putLong(timeKey, System.currentTimeMillis());
            }
        }

        private String text() {
            SharedPreferences prefs = prefs();
            return prefs == null ? null : prefs.getString(key, null);
        }
    }

    /** The launcher banner replies: the one shown, the one to show next, and the fallback one. */
    public static final Text CURRENT_BANNER_CACHE = new Text("current_banner_cache");
    public static final Text NEXT_BANNER_CACHE = new Text("next_banner_cache");
    public static final Text ALTERNATE_BANNER_CACHE = new Text("alternate_banner_cache");
    /** The banner reply of the quick-launch (brand kiosk) launcher. */
    public static final Text QUICK_LAUNCH_BANNER_CACHE = new Text("quick_launch_banner_cache");

    /** A text kept under its own key; null when nothing is kept. */
    public static final class Text {
        private final String key;

        Text(String key) {
            this.key = key;
        }

        public String get() {
            SharedPreferences prefs = prefs();
            return prefs == null ? null : prefs.getString(key, null);
        }

        public void clear() {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().remove(key).apply();
            }
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
