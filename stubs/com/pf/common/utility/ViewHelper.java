// Stand-in for the outside library com.pf.common: finds a view that must exist.
package com.pf.common.utility;

import android.view.View;

public final class ViewHelper {

    private ViewHelper() {
    }

    public static View find(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("view not found: " + root.getResources().getResourceName(id));
        }
        return v;
    }
}
