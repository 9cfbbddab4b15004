// Stand-in for the outside library com.pf.common: the Activity behind a view or a nullable reference.
package com.pf.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.util.Objects;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static <T extends Activity> T of(T activity) {
        return Objects.requireNonNull(activity);
    }

    public static <T extends Activity> T unwrap(T activity) {
        return Objects.requireNonNull(activity);
    }

    // The Activity the view's context belongs to, or null.
    public static Activity getActivity(View view) {
        Context c = view == null ? null : view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
