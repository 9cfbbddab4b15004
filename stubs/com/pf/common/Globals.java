// Stand-in for the outside library com.pf.common: the application Context.
package com.pf.common;

import android.content.Context;

public final class Globals {

    private Globals() {
    }

    public static Context getContext() {
        return AppContext.get();
    }
}
