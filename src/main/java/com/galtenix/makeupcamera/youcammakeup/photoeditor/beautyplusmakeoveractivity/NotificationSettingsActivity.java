/*
 * Shows one push-notification switch on an inherited notification-settings screen and stores its
 * value only after the server accepts it. Each toggle cancels the request still waiting, then
 * returns at once if the value matches the stored preference. Otherwise it sends a request, or
 * emits a blank response at once in the China store, and treats an ERROR status as failure. On
 * success it writes the flag, on the main thread, to three places. On failure it shows a dialog
 * and flips the switch back. The pending request lives in one field that the listener and
 * onDestroy share.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.cyberlink.beautycircle.controller.activity.EditNotificationActivity;
import com.cyberlink.beautycircle.controller.fragment.TopBarFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.perfectcorp.rulenotification.RuleNotificationCenter;
import com.pf.common.push.PushManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import widget.PreferenceView;
import w.dialogs.AlertDialog;

public class NotificationSettingsActivity extends EditNotificationActivity {

    /**
     * Starts out already disposed, so the first dispose() call in the listener or in onDestroy has
     * nothing to cancel and needs no null check.
     */
    private Disposable disposable = Disposables.disposed();
    /**
     * Assigned in addPreferenceView as the switch is built, before it is added to the layout; the
     * failure handler uses it to flip the switch back.
     */
    private PreferenceView preferenceView;

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The preference is written only on success. If the revert below fires this listener,
            // the stored value is unchanged, so this returns early and no second request goes out.
            // A newer toggle drops any earlier request that has not answered yet, so its late
            // result cannot change the settings.
            disposable.dispose();
            if (!hasChanged(isChecked)) {
                return;
            }

            disposable = requestSettings(isChecked)
                    .map(baseResponse -> {
                        // An ERROR status arrives as a normal response; throwing sends it down the
                        // error path, so the dialog and revert run and nothing is stored.
                        if (baseResponse.getStatus() == YMKNetworkAPI.ResponseStatus.ERROR) {
                            throw new YMKNetworkAPI.StatusErrorException();
                        }
                        return baseResponse;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResponse -> {
                        // The three stores change together and only here; PreferenceHelper is what
                        // hasChanged reads, and the rule notification center takes the inverted
                        // value.
                        PreferenceHelper.setPushEnabled(isChecked);
                        RuleNotificationCenter.setDisabled(!isChecked);
                        PushManager.setPushEnabled(isChecked);
                    }, throwable -> {
                        new AlertDialog.Builder(NotificationSettingsActivity.this)
                                .setCompactStyle()
                                .setMessage(errorMessage(throwable))
                                .setPositiveButton(R.string.dialog_Ok, null)
                                .create()
                                .show();
                        // Revert the switch when the request failed
                        preferenceView.setChecked(!isChecked);
                    });
        }

        // Compares against the stored flag, not the switch. Example: stored true and the user
        // turns the switch off gives false != true, so a request is sent; if it fails, the revert
        // passes true, which equals the stored true, so nothing is sent.
        private boolean hasChanged(boolean isChecked) {
            return PreferenceHelper.isPushEnabled() != isChecked;
        }

        private Single<BaseResponse2> requestSettings(boolean isChecked) {
            // In the China store no server call is made: a new BaseResponse2 is emitted at once
            // and passes through the same status check before the success handler runs.
            return StoreProvider.CURRENT.isChina()
                    ? Single.just(new BaseResponse2())
                    : RequestBuilderHelper.requestPhoneFlagMakeup(isChecked).withActivity(NotificationSettingsActivity.this)
                    .create(NetworkSchedulers.getScheduler(), Schedulers.io());
        }

        private int errorMessage(Throwable throwable) {
            // Returns the same message for every failure, including a status error.
            return R.string.network_not_available;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited field already holds this screen's layout
        // while the parent's onCreate runs.
        layoutId = R.layout.activity_notification_settings;

        super.onCreate(savedInstanceState);
        topBarEnabled = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last page is cleared while this screen is in front and set to this page's name in
        // onPause, so it names this page only once the user has left it.
        Globals.getInstance().setLastPage(null);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setLastPage("notificationsSettingPage");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still waiting, so its handlers cannot show a dialog or touch the
        // switch after the activity is destroyed.
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void addPreferenceView() {
        // The switch starts from the stored flag, so hasChanged stays false until the user flips
        // it.
        contentContainer.addView(preferenceView = new PreferenceView.Builder(this)
                .title(R.string.push_notifications_events_and_version_updates)
                .checkedChangeListener(checkedChangeListener)
                .checked(PreferenceHelper.isPushEnabled())
                .build());
        super.addPreferenceView();
    }

    @Override
    protected void setTopBarTitle(int titleId) {
        TopBarFragment topBar = getTopBarFragment();
        if (topBar != null) {
            // The display mode is set before the parent applies the title; the top bar may be
            // absent, hence the null check.
            topBar.setDisplayMode(2);
        }
        super.setTopBarTitle(titleId);
    }

}
