// Stand-in for the outside library com.pf.common: the shared Gson instance.
package com.pf.common.json;

import com.google.gson.Gson;

public final class JsonHelper {

    private JsonHelper() {
    }

    public static final Gson GSON = new Gson();
    public static final Gson INSTANCE = GSON;
    public static final Gson DEFAULT = GSON;
}
