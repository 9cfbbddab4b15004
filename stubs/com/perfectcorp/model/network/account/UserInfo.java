// Stand-in for the outside library com.perfectcorp.model: a signed-in user's profile.
package com.perfectcorp.model.network.account;

import com.perfectcorp.model.Model;

public class UserInfo extends Model {
    public long id;
    public String displayName;
    public String token;
    public String region;
    public String uniqueId;
    public Credit credit;

    public UserInfo() {
    }

    public UserInfo(long id, String displayName, String token) {
        this.id = id;
        this.displayName = displayName;
        this.token = token;
    }

    public long getUserId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public static class Credit extends Model {
        public Long credit;
        public Long timeLimitCoin;
    }
}
