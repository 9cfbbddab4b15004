// Stand-in for the outside library com.pf.common: entry point giving the Application.
package com.pf.common;

import android.app.Application;

public final class PfCommons {

    private PfCommons() {
    }

    public static Application getApplication() {
        return AppContext.getApplication();
    }
}
