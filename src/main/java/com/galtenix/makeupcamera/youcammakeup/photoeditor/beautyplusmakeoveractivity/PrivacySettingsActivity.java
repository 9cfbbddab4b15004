/*
 * Loads the signed-in user's privacy settings from the server, then adds switches for them to the
 * screen. A PromisedTask fetches the settings off the main thread. When it finishes, applySettings
 * adds an auto-accept message request switch, only when messaging is enabled, and an auto-follow
 * switch, then hides the loading indicator. Each switch's listener sends a one-field update with
 * the account token. The screen reuses the notification settings layout and its last-page name.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyberlink.beautycircle.BaseActivity;
import com.cyberlink.beautycircle.BcLib;
import com.cyberlink.beautycircle.controller.fragment.TopBarFragment;
import com.cyberlink.beautycircle.model.UserSetting;
import com.cyberlink.beautycircle.model.network.NetworkUser;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import widget.PreferenceView;

public class PrivacySettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the notification settings layout; applySettings adds the switches to its
        // item_notify_linearLayout.
        setContentView(R.layout.activity_notification_settings);
        // Sets the top bar title through the override below, which first sets the display mode.
        this.setTopBarTitle(R.string.setting_privacy);
        this.loadPrivacySettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setLastPage(null);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setLastPage("notificationsSettingPage");
        super.onPause();
    }

    @Override
    protected void setTopBarTitle(final int titleId) {
        TopBarFragment topBar = this.getTopBarFragment();
        if(topBar != null) {
            topBar.setDisplayMode(2);
        }

        super.setTopBarTitle(titleId);
    }

    protected void loadPrivacySettings() {
        // The loading indicator is hidden by applySettings, by onError, or in the catch block when
        // the fetch throws.
        this.showLoading();
        (new PromisedTask<Void, Void, UserSetting>() {
            @Override
            protected UserSetting run(final Void input) {
                // With no user id the task returns null, so applySettings adds the switches with
                // both unchecked.
                Long userId = AccountManager.getUserId();
                if(userId != null) {
                    try {
                        // get() blocks the task's thread until the server answers.
                        return (UserSetting)NetworkUser.getUserSetting(userId.longValue()).get();
                    } catch (CancellationException | InterruptedException | ExecutionException e) {
                        // After an exception the task still returns null, so the switches are
                        // added unchecked, as in the no-user case.
                        PrivacySettingsActivity.this.hideLoading();
                        Log.e("PrivacySettingsActivity", "", e);
                    }
                }

                return null;
            }
        }).execute(null).done(new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onDone(final Object object) {
                UserSetting setting = (UserSetting)object;
                this.applySettings(setting);
            }

            protected void applySettings(final UserSetting setting) {
                boolean autoAcceptRequest = false;
                boolean autoFollow = false;
                if(setting != null) {
                    // A missing field in the response counts as off.
                    autoAcceptRequest = setting.messageNotFollowed != null?setting.messageNotFollowed.booleanValue():false;
                    autoFollow = setting.autoFollow != null?setting.autoFollow.booleanValue():false;
                }

                LinearLayout notifLayout = (LinearLayout)PrivacySettingsActivity.this.findViewById(R.id.item_notify_linearLayout);
                // The layout ends up with one switch, or two when messaging is enabled.
                if(BcLib.isMessagingEnabled()) {
                    notifLayout.addView((new PreferenceView.Builder(PrivacySettingsActivity.this)).title(R.string.privacy_auto_accept_message_request).checkedChangeListener(PrivacySettingsActivity.this.messageRequestListener).checked(autoAcceptRequest).build());
                }

                notifLayout.addView((new PreferenceView.Builder(PrivacySettingsActivity.this)).title(R.string.privacy_auto_follow_new_followers).checkedChangeListener(PrivacySettingsActivity.this.autoFollowListener).checked(autoFollow).build());
                PrivacySettingsActivity.this.hideLoading();
            }

            @Override
            protected void onError(final int errorId) {
                // On error the loading indicator is hidden and no switches are added.
                PrivacySettingsActivity.this.hideLoading();
                super.onError(errorId);
            }
        });
    }

    private final CompoundButton.OnCheckedChangeListener messageRequestListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            // Uses the account token, not the numeric id used to fetch; with no token nothing is
            // sent and the switch keeps its new position.
            String userId = AccountManager.getAccountToken();
            if(userId != null) {
                // Only the third argument is set and the second is null; autoFollowListener does
                // the reverse, so each switch sends one field.
                NetworkUser.updateUserSetting(userId, null, Boolean.valueOf(checked));
            }

        }
    };
    private final CompoundButton.OnCheckedChangeListener autoFollowListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            String userId = AccountManager.getAccountToken();
            if(userId != null) {
                // Sends the auto-follow value in the second argument, leaving the third null.
                NetworkUser.updateUserSetting(userId, Boolean.valueOf(checked), null);
            }

        }
    };
}
