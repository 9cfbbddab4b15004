// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the session with the social
// service. There is no social service; a session is the signed-in account's token, ready at once.
package com.cyberlink.beautycircle.model.network;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.pf.common.utility.PromisedTask;

public final class NetworkSession {
    public final String token;

    private NetworkSession(String token) {
        this.token = token;
    }

    public static PromisedTask<Void, Void, NetworkSession> query() {
        return new PromisedTask<Void, Void, NetworkSession>() {
            @Override
            protected NetworkSession run(Void input) {
                return new NetworkSession(AccountManager.getAccountToken());
            }
        }.execute(null);
    }
}
