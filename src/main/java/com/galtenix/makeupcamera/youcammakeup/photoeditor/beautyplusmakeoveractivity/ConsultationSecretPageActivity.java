/*
 * Settings-style page for consultation mode that shows stored consultation values and offers
 * store, brand ID, feedback and event-flush actions. setupUI overrides SettingBaseActivity and
 * wires each row once. Read-only rows take their text from ConsultationModeUnit and the
 * consultation preferences. Action rows are bound through ButtonBinder, and the store, brand ID
 * and flush handlers are wrapped in AccessChecker.wrap. The store change runs as an Rx request
 * behind a busy session. The flush row re-evaluates itself after a flush because
 * setupFlushEventsButton is passed on as the completion callback.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyberlink.uma.countly.EventQueue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ButtonBinder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.FlushEventsDialog;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.LocaleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import w.dialogs.AlertDialog;

public final class ConsultationSecretPageActivity extends SettingBaseActivity {

    // Override Methods
    //------------------
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_consultation_secret_page;
    }

    @Override
    protected String getPageNameForLiveChat() {
        return "consultationSecretPageActivity";
    }

    // Protected Methods
    //-------------------
    @Override
    protected void setupUI() {
        setupBackButton();
        setupChangeStoreButton();
        setupFeedbackButton();
        showExpiredDate();
        showBrandId();
        setupChangeBrandIdButton();
        showStoreId();
        showDeviceId();
        setupFlushEventsButton();
    }

    // Private Methods
    //-----------------
    private void setupBackButton() {
        ImageView backButton = findViewById(R.id.btn_setting_back);
        backButton.setImageResource(R.drawable.image_selector_camera_back_btn);
        backButton.setOnClickListener(this::goBack);
    }
    private void goBack(View ignore) { onBackPressed(); }

    private void setupChangeStoreButton() {
        ButtonBinder.bindGoto(findViewById(R.id.changeStoreButton), R.string.consultation_change_store, AccessChecker.wrap(AccessChecker.create(this), this::onChangeStoreClicked));
    }
    private void onChangeStoreClicked(View ignore) { changeStore(); }
    private void changeStore() {
        // Opened before the request so the busy state covers the whole round trip; doFinally
        // closes it on completion, on error or on disposal.
        final BusySession busy = openBusySession();
        // The request runs on the IO scheduler and completes on the main thread, because
        // onStoreChanged restarts the consultation from this activity. Errors go to an empty
        // consumer, so a failed request only closes the busy session and clearStore is never
        // called.
        addDisposable(ConsultationModeUnit.requestStoreChange()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(busy::close)
                .subscribe(this::onStoreChanged, io.reactivex.internal.functions.Functions.emptyConsumer()));
    }
    @SuppressWarnings("unused")
    private void onStoreChanged() throws Exception {
        ConsultationModeUnit.clearStore();
        ConsultationModeUnit.restartConsultation(this);
    }

    private void setupFeedbackButton() {
        ButtonBinder.bindGoto(findViewById(R.id.sendFeedbackButton), R.string.consultation_feedback, feedbackClickListener);
    }

    private void showExpiredDate() {
        final TextView expiredDate = findViewById(R.id.consultationExpiredDate);
        // A value of zero or below counts as no expiry date, and the text view keeps whatever the
        // layout gave it.
        long time = QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate();
        if (time > 0) {
            // DateFormat.format receives a long, so it treats the value as milliseconds since the
            // epoch and renders it in the default time zone using the app's default locale.
            final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", LocaleUtils.getDefaultLocale());
            expiredDate.setText(format.format(time));
        }
    }

    private void showBrandId() {
        final TextView brandId = findViewById(R.id.consultationBrandID);
        brandId.setText(ConsultationModeUnit.getPrimaryId());
    }

    private void setupChangeBrandIdButton() {
        ButtonBinder.bindGoto(findViewById(R.id.changeBrandIdButton), R.string.consultation_change_id, AccessChecker.wrap(AccessChecker.create(this), this::onChangeBrandIdClicked));
    }
    private void onChangeBrandIdClicked(View ignored) { ConsultationModeUnit.showBrandIdInput(this, getSupport()); }

    private void showStoreId() {
        final TextView storeId = findViewById(R.id.consultationStoreID);
        storeId.setText(ConsultationModeUnit.getBrandName());
    }

    private void showDeviceId() {
        final TextView deviceId = findViewById(R.id.consultationDeviceID);
        deviceId.setText(ConsultationModeUnit.getCampaign());
    }

    private void setupFlushEventsButton() {
        final RelativeLayout flushEventsButton = findViewById(R.id.flushAllEventsBtn);
        final TextView eventQueueStatus = findViewById(R.id.eventsQueueStatus);
        // The row reacts to taps only while EventQueue reports pending events. Otherwise its
        // listener is set to null and the status reads all sent. Because this method is also the
        // flush completion callback, it re-runs after a flush and can switch the row from pending
        // to all sent.
        if (EventQueue.hasPendingEvents()) {
            eventQueueStatus.setText(R.string.pending);
            flushEventsButton.setOnClickListener(AccessChecker.wrap(AccessChecker.create(this), this::onFlushEventsClicked));
        } else {
            eventQueueStatus.setText(R.string.all_sent);
            flushEventsButton.setOnClickListener(null);
        }
    }
    private void onFlushEventsClicked(View ignore) {
        // Without a network connection the user gets a connection prompt instead of the
        // confirmation, and nothing is flushed.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            confirmFlushEvents(this::setupFlushEventsButton);
        } else {
            showConnectionError();
        }
    }
    /**
     * onFlushCompleted is carried through the confirmation dialog to FlushEventsDialog. Cancel has
     * no listener, so declining flushes nothing and leaves the row as it is.
     */
    private void confirmFlushEvents(Runnable onFlushCompleted) {
        new AlertDialog.Builder(this)
                .setDefaultStyle()
                .setMessage(R.string.flush_events_prompt)
                .setPositiveButton(R.string.btn_yes, AccessChecker.wrap(AccessChecker.create(this), (di, i) -> onFlushConfirmed(onFlushCompleted, di, i)))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();
    }
    /**
     * Only onFlushCompleted is used; the dialog and button index passed by the click listener are
     * ignored.
     */
    private void onFlushConfirmed(@SuppressWarnings("unused") Runnable onFlushCompleted, @SuppressWarnings("unused") DialogInterface ignore, @SuppressWarnings("unused") int which) {
        new FlushEventsDialog(this, onFlushCompleted)
                .show();
    }
    /**
     * The retry button has no listener, so it does not repeat the flush; the user has to tap the
     * flush row again.
     */
    private void showConnectionError() {
        new AlertDialog.Builder(this)
                .setDefaultStyle()
                .setMessage(R.string.check_connection_prompt)
                .setPositiveButton(R.string.more_retry, null)
                .show();
    }
}
