// Stand-in for the outside library com.pf.common: attaches callbacks to ListenableFutures (see com.pf.common.futures.FutureUtils).
package com.pf.common.future;

public class FutureUtils extends com.pf.common.futures.FutureUtils {

    protected FutureUtils() {
    }
}
