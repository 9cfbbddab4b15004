// Stand-in for the outside library com.pf.common: the Gson used for plain result bodies.
package com.pf.common.json;

import com.google.gson.Gson;

public final class DefaultResult {

    private DefaultResult() {
    }

    public static final Gson converter = JsonHelper.GSON;
}
