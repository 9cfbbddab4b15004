// Stand-in for the outside library com.pf.common: the application Context.
package com.pf.common;

import android.content.Context;

public final class CommonContext {

    private CommonContext() {
    }

    public static Context get() {
        return AppContext.get();
    }
}
