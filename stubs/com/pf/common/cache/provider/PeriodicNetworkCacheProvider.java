// Stand-in for the outside library com.pf.common: keyed JSON entries that expire a set period after they were stored.
package com.pf.common.cache.provider;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicNetworkCacheProvider extends KeyedJsonCacheProvider {

    private final Map<String, Long> periods = new ConcurrentHashMap<>();
    private volatile long defaultPeriodMs;

    // The period of one key; the first period set also applies to keys without their own.
    protected void setPeriod(String key, long duration, TimeUnit unit) {
        long ms = unit.toMillis(duration);
        periods.put(key, ms);
        if (defaultPeriodMs == 0) {
            defaultPeriodMs = ms;
        }
    }

    private static String timeKey(String key) {
        return key + "_stored_time";
    }

    private boolean isExpired(String key) {
        Long period = periods.get(key);
        long ms = period != null ? period : defaultPeriodMs;
        long storedAt = preferences().getLong(timeKey(key), -1L);
        return storedAt < 0 || (ms > 0 && System.currentTimeMillis() - storedAt >= ms);
    }

    @Override
    public JSONObject get(String key) {
        return isExpired(key) ? null : super.get(key);
    }

    @Override
    public void put(String key, JSONObject value) {
        super.put(key, value);
        preferences().put(timeKey(key), System.currentTimeMillis());
    }
}
