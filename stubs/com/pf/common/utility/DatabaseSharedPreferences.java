// Stand-in for the outside library com.pf.common: named preference files of the app (plain SharedPreferences here).
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

public final class DatabaseSharedPreferences {

    private DatabaseSharedPreferences() {
    }

    public static SharedPreferences get(String name) {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences open(String name) {
        return get(name);
    }
}
