// Stand-in for the outside library com.pf.common: a keyed JSON cache.
package com.pf.common.cache.store;

import org.json.JSONObject;

public interface PromotionCache {
    JSONObject get(String key);

    void put(String key, JSONObject value);
}
