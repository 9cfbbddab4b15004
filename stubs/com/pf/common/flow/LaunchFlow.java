// Stand-in for the outside library com.pf.common: remembers the activity a launch flow (e.g. opening the camera) starts from.
package com.pf.common.flow;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class LaunchFlow {

    private static volatile WeakReference<Activity> origin = new WeakReference<>(null);

    private LaunchFlow() {
    }

    public static void prepare(Activity activity) {
        origin = new WeakReference<>(activity);
    }

    // The activity of the last prepare(), or null once it is gone.
    public static Activity getOrigin() {
        return origin.get();
    }
}
