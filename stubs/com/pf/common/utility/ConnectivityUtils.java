// Stand-in for the outside library com.pf.common: whether a network connection is up.
package com.pf.common.utility;

import android.content.Context;

public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
