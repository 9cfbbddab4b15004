// Stand-in for the outside social-network library com.cyberlink.beautycircle: the social service's init data.
package com.cyberlink.beautycircle.model.network;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class NetworkManager {

    /** Addresses the social service gave for its post lists. */
    public static final class PostUrls {
        public String listPostByLookAct;
    }

    /** The social service's init reply. */
    public static final class InitResponse {
        public PostUrls post;
    }

    /** Null: there is no social service, so no init reply and no post addresses. */
    public static volatile InitResponse initResponse;

    private NetworkManager() {
    }

    /** Done at once; with no social service there is nothing to wait for. */
    public static ListenableFuture<InitResponse> initTask() {
        return Futures.immediateFuture(initResponse);
    }
}
