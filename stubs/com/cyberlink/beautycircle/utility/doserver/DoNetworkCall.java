// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): call set-up; without the server no call id is given, so no call starts.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

public final class DoNetworkCall {

    public static class GetCallIdResponse {
        private final String callId;

        public GetCallIdResponse(String callId) {
            this.callId = callId;
        }

        public String getCallId() {
            return callId;
        }
    }

    private DoNetworkCall() {
    }

    /** A new call's id; fails without the video calling server. */
    public static PromisedTask<Void, Void, GetCallIdResponse> getCallId() {
        return new PromisedTask<Void, Void, GetCallIdResponse>() {
            @Override
            protected GetCallIdResponse run(Void unused) throws TaskError {
                throw new TaskError().withMessage("no video calling server");
            }
        }.execute(null);
    }
}
