// Stand-in for the outside library com.pf.common: calls a Callable without checked exceptions.
package com.pf.common.utility;

import java.util.concurrent.Callable;

public final class CallableUtils {

    private CallableUtils() {
    }

    // Null when the callable throws (the failure is logged).
    public static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            Log.e("CallableUtils", "", e);
            return null;
        }
    }
}
