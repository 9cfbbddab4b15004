// Stand-in for the outside library com.cyberlink.beautycircle: its app-wide settings.
package com.cyberlink.beautycircle;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

public final class Globals {
    private static final String FILE = "beautycircle_preferences";

    private Globals() {
    }

    public static SharedPreferences getPreferences() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
