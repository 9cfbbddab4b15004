// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): call set-up. Each call
// gets a new id, and a caller who is not signed in a guest id and token to call with.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class DoNetworkCall {

    private static final AtomicLong lastGuestId = new AtomicLong(1000);

    public static class GetCallIdResponse {
        private final String callId;
        private final Long guestId;
        private final String guestToken;

        public GetCallIdResponse(String callId) {
            this(callId, -1L, "");
        }

        public GetCallIdResponse(String callId, Long guestId, String guestToken) {
            this.callId = callId;
            this.guestId = guestId;
            this.guestToken = guestToken;
        }

        public String getCallId() {
            return callId;
        }

        /** -1 when the call is made by a signed-in user. */
        public Long getGuestId() {
            return guestId;
        }

        public String getGuestToken() {
            return guestToken;
        }
    }

    private DoNetworkCall() {
    }

    /** A new call's id, with a guest id and token for whoever is not signed in. */
    public static PromisedTask<Void, Void, GetCallIdResponse> getCallId() {
        return new PromisedTask<Void, Void, GetCallIdResponse>() {
            @Override
            protected GetCallIdResponse run(Void unused) {
                return new GetCallIdResponse(UUID.randomUUID().toString(), lastGuestId.incrementAndGet(), UUID.randomUUID().toString());
            }
        }.execute(null);
    }
}
