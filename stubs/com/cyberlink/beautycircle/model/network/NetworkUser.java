// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the user service's settings
// calls. There is no social service, so each user's settings are kept in memory by user id; a token names the
// signed-in user.
package com.cyberlink.beautycircle.model.network;

import com.cyberlink.beautycircle.model.UserSetting;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkUser {
    private static final Map<Long, UserSetting> settings = new ConcurrentHashMap<>();

    private NetworkUser() {
    }

    /** The user's settings, or a fresh (unset) one. */
    public static PromisedTask<Void, Void, UserSetting> getUserSetting(final long userId) {
        return new PromisedTask<Void, Void, UserSetting>() {
            @Override
            protected UserSetting run(Void input) {
                UserSetting setting = settings.get(userId);
                return setting != null ? setting : new UserSetting();
            }
        }.execute(null);
    }

    /** Changes the given settings of the signed-in user; a null value is left as it was. */
    public static PromisedTask<Void, Void, UserSetting> updateUserSetting(final String token, final Boolean autoFollow, final Boolean messageNotFollowed) {
        return new PromisedTask<Void, Void, UserSetting>() {
            @Override
            protected UserSetting run(Void input) throws TaskError {
                Long userId = AccountManager.getUserId();
                if (userId == null || !token.equals(AccountManager.getAccountToken())) {
                    throw new TaskError(401);
                }
                UserSetting setting = settings.get(userId);
                if (setting == null) {
                    setting = new UserSetting();
                    settings.put(userId, setting);
                }
                if (autoFollow != null) {
                    setting.autoFollow = autoFollow;
                }
                if (messageNotFollowed != null) {
                    setting.messageNotFollowed = messageNotFollowed;
                }
                return setting;
            }
        }.execute(null);
    }

    /**
     * The profile of the target user as the signed-in user (token) sees it; only the signed-in
     * user's own is known, so another user's answers null.
     */
    public static PromisedTask<Void, Void, UserInfo> queryUserInfo(final Long userId, final Long targetId, final String token) {
        return new PromisedTask<Void, Void, UserInfo>() {
            @Override
            protected UserInfo run(Void input) {
                UserInfo info = AccountManager.getUserInfo();
                return info != null && targetId != null && info.getUserId() == targetId ? info : null;
            }
        }.execute(null);
    }

    /**
     * The acne products the social service recommends for an acne check (grade, kind, symptoms,
     * the user's answers, region and language); no such service is reachable here, so it fails.
     */
    public static PromisedTask<Void, Void, String> queryAcneProducts(final String token, final int grade, final String type, final String symptom,
            final boolean sensitive, final boolean doctor, final boolean tight, final String country, final String brandId, final String productId,
            final String lang) {
        return new PromisedTask<Void, Void, String>() {
            @Override
            protected String run(Void input) throws TaskError {
                throw new TaskError(503).withMessage("acne product service unavailable");
            }
        }.execute(null);
    }
}
