// Stand-in for the outside library com.pf.common: attaches callbacks to ListenableFutures (see com.pf.common.futures.FutureUtils).
package com.pf.common.async;

public final class Futures extends com.pf.common.futures.FutureUtils {

    private Futures() {
    }
}
