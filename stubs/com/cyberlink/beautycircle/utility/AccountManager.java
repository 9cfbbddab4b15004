// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the signed-in account. There is no sign-in service, so no one is signed in unless the app sets an account; the region and locale are kept in memory.
package com.cyberlink.beautycircle.utility;

import android.app.Activity;
import android.text.TextUtils;

import com.perfectcorp.model.network.account.UserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the account in static volatile fields that the getters read directly, so their aliases all
 * see the same token, profile and region. setUserInfo replaces the token and profile, calls both
 * account-listener methods on each listener unless silent, then always tells the profile
 * listeners. setAccountInfo does this only once its returned task is executed. The age and day
 * counts read a birthday set apart from the profile.
 */
public final class AccountManager {
    private static final List<AccountInfoChangeListener> infoListeners = new CopyOnWriteArrayList<>();
    private static final List<AccountListener> accountListeners = new CopyOnWriteArrayList<>();
    private static volatile UserInfo userInfo;
    private static volatile String accountToken;
    private static volatile String locale = "";
    private static volatile String appLocale = "";
    private static volatile Date birthday;

    private AccountManager() {
    }

    /** Told when the signed-in user's profile changes. */
    public interface AccountInfoChangeListener {
        void onUserInfoChanged(UserInfo info);
    }

    /** Told when a user signs in (info) or out (null); screens listen under either name. */
    public interface AccountListener {
        default void onAccountChanged(UserInfo info) {
        }

        default void onUserInfoLoaded(UserInfo info) {
        }
    }

    public interface LoginCallback {
        void onLoginSuccess(String userId);

        default void onLoginCancel() {
        }

        default void onLoginFailed() {
        }
    }

    /** Told how an account update ended: a() on success, a(errorCode) on failure. */
    public interface d {
        void a();

        void a(int errorCode);
    }

    public static final class LoginOptions {
        final Activity activity;
        final LoginCallback callback;
        final String title;
        final String description;

        LoginOptions(Builder builder) {
            activity = builder.activity;
            callback = builder.callback;
            title = builder.title;
            description = builder.description;
        }

        public static final class Builder {
            private final Activity activity;
            private final LoginCallback callback;
            private String title;
            private String description;

            public Builder(Activity activity, LoginCallback callback) {
                this.activity = activity;
                this.callback = callback;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder description(String description) {
                this.description = description;
                return this;
            }

            public LoginOptions build() {
                return new LoginOptions(this);
            }
        }
    }

    /** An account update that runs when executed. */
    public static final class UpdateTask {
        private final Runnable work;

        UpdateTask(Runnable work) {
            this.work = work;
        }

        public void execute() {
            work.run();
        }
    }

    /** No sign-in service is available, so a login attempt ends as cancelled. */
    public static void login(LoginOptions options) {
        if (options.callback != null) {
            options.callback.onLoginCancel();
        }
    }

    public static void login(Activity activity, String title, LoginCallback callback) {
        login(new LoginOptions.Builder(activity, callback).title(title).build());
    }

    public static void addAccountInfoChangeListener(AccountInfoChangeListener listener) {
        if (!infoListeners.contains(listener)) {
            infoListeners.add(listener);
        }
    }

    public static void removeAccountInfoChangeListener(AccountInfoChangeListener listener) {
        infoListeners.remove(listener);
    }

    public static void addListener(AccountListener listener) {
        if (!accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public static void removeListener(AccountListener listener) {
        accountListeners.remove(listener);
    }

    public static UserInfo getAccountInfo() {
        return userInfo;
    }

    public static UserInfo i() {
        return getAccountInfo();
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static UserInfo getAccount() {
        return userInfo;
    }

    public static UserInfo getCurrentUser() {
        return userInfo;
    }

    public static String getAccountToken() {
        return accountToken;
    }

    public static String f() {
        return getAccountToken();
    }

    public static String getAccessToken() {
        return accountToken;
    }

    public static String getSessionId() {
        return accountToken;
    }

    public static String getAccountKey() {
        return accountToken;
    }

    public static Long getUserId() {
        UserInfo info = userInfo;
        return info != null ? info.getUserId() : null;
    }

    public static Long getAccountId() {
        return getUserId();
    }

    /** The region the user picked, else the device's. */
    public static String getLocale() {
        return TextUtils.isEmpty(locale) ? Locale.getDefault().getCountry() : locale;
    }

    public static String b() {
        return getLocale();
    }

    public static String getCountry() {
        return getLocale();
    }

    public static String getRegionCode() {
        return getLocale();
    }

    public static void setLocale(String countryCode) {
        locale = countryCode == null ? "" : countryCode;
    }

    public static void a(String countryCode) {
        setLocale(countryCode);
    }

    public static void setAppLocale(String countryCode) {
        appLocale = countryCode == null ? "" : countryCode;
    }

    public static void b(String countryCode) {
        setAppLocale(countryCode);
    }

    public static String getAppLocale() {
        return appLocale;
    }

    public static boolean isChinaUser() {
        return "CN".equalsIgnoreCase(getLocale());
    }

    /** Tells the listeners the current profile again, as after it was edited. */
    public static void dispatchAccountInfo() {
        UserInfo info = userInfo;
        for (AccountInfoChangeListener listener : infoListeners) {
            listener.onUserInfoChanged(info);
        }
    }

    public static void a() {
        dispatchAccountInfo();
    }

    /** Signs a user in (or out, with a null info) and tells the listeners. */
    public static void setUserInfo(String token, UserInfo info, boolean silent) {
        accountToken = token;
        userInfo = info;
        if (!silent) {
            for (AccountListener listener : accountListeners) {
                listener.onAccountChanged(info);
                listener.onUserInfoLoaded(info);
            }
        }
        dispatchAccountInfo();
    }

    public static void updateUserInfo(String token, UserInfo info, boolean silent) {
        setUserInfo(token, info, silent);
    }

    /** Stores the edited profile when executed; without a signed-in token the update fails. */
    public static UpdateTask setAccountInfo(final String token, final UserInfo info, final d callback, final boolean silent) {
        return new UpdateTask(() -> {
            if (TextUtils.isEmpty(token) || info == null) {
                callback.a(-1);
                return;
            }
            setUserInfo(token, info, silent);
            callback.a();
        });
    }

    public static UpdateTask a(String token, UserInfo info, d callback, boolean silent) {
        return setAccountInfo(token, info, callback, silent);
    }

    public static void setBirthday(Date date) {
        birthday = date;
    }

    /** Whole years from the birthday to the date; 0 when unknown. */
    public static int getAge(Date at) {
        Date born = birthday;
        if (born == null || at == null) {
            return 0;
        }
        Calendar from = Calendar.getInstance();
        from.setTime(born);
        Calendar to = Calendar.getInstance();
        to.setTime(at);
        int age = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        if (to.get(Calendar.DAY_OF_YEAR) < from.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(0, age);
    }

    public static int getUserAge(Date at) {
        return getAge(at);
    }

    /** Days from the birthday to the date; 0 when unknown. */
    public static int getDayCount(Date at) {
        Date born = birthday;
        if (born == null || at == null) {
            return 0;
        }
        return (int) Math.max(0, TimeUnit.MILLISECONDS.toDays(at.getTime() - born.getTime()));
    }
}
