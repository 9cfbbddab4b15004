// Stand-in for the outside library com.pf.common: whether a network connection is up.
package com.pf.common.android;

import com.pf.common.utility.NetworkUtils;

public final class NetworkState {

    private NetworkState() {
    }

    public static boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }
}
