// Stand-in for the outside library com.pf.common: says that network content was (re)loaded.
package com.pf.common.network.status;

public final class NetworkResult {
    private final boolean success;

    public NetworkResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
