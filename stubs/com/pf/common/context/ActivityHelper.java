// Stand-in for the outside library com.pf.common: a non-null Context for an activity.
package com.pf.common.context;

import android.content.Context;

import java.util.Objects;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static Context toContext(Context context) {
        return Objects.requireNonNull(context);
    }
}
