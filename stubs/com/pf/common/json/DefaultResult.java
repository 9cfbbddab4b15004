// Stand-in for the outside library com.pf.common: the Gson that reads plain status replies.
package com.pf.common.json;

import com.google.gson.Gson;

public final class DefaultResult {

    public static final Gson converter = JsonHelper.GSON;

    private DefaultResult() {
    }
}
