// Stand-in for the outside analytics library com.cyberlink.uma: the install's anonymous id.
package com.cyberlink.uma;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UMAUniqueID {

    private static final String PREFS = "uma_unique_id";
    private static final String KEY = "id";

    private UMAUniqueID() {
    }

    /** Made once per install and kept in preferences; "" without a context. */
    public static synchronized String getId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }

    public static String get(Context context) {
        return getId(context);
    }

    public static String getUniqueId(Context context) {
        return getId(context);
    }
}
