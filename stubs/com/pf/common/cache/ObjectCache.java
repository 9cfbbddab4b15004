// Stand-in for the outside library com.pf.common: a size-bounded cache of bitmaps made on demand from their keys.
package com.pf.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.pf.common.AppContext;

public class ObjectCache<K> {

    private final LruCache<K, Bitmap> cache;

    public ObjectCache(int maxEntries) {
        cache = new LruCache<>(maxEntries);
    }

    // An Integer key is a drawable resource id; other keys make nothing unless overridden.
    protected Bitmap create(K key) {
        if (key instanceof Integer) {
            return BitmapFactory.decodeResource(AppContext.get().getResources(), (Integer) key);
        }
        return null;
    }

    public Bitmap get(K key) {
        Bitmap b = cache.get(key);
        if (b == null) {
            b = create(key);
            if (b != null) {
                cache.put(key, b);
            }
        }
        return b;
    }
}
