// Stand-in for the outside library com.pf.common: one cached JSON object, configured by createConfig().
package com.pf.common.cache.provider;

import com.pf.common.cache.Cache;
import com.pf.common.cache.CacheConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCacheProvider extends CacheProvider {

    protected abstract CacheConfig createConfig();

    @Override
    protected Cache createCache() {
        return createConfig().toCache();
    }

    // Null when missing, expired or not valid JSON.
    public JSONObject get() {
        String text = load();
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void put(JSONObject value) {
        store(value.toString());
    }
}
