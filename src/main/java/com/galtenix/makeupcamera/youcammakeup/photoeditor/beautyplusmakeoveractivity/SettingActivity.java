/*
 * Builds the settings page from rows, each tied to a screen in this package named by its simple
 * class name. Rows whose screen ActivityHelper.canStart rejects are hidden and get no click
 * handler. The base class calls setupUI once from onCreate, after the layout is set, so every row
 * looked up here already exists.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;

/**
 * The settings page: one row per settings screen. A row shows only when its screen is part of
 * the app.
 */
public class SettingActivity extends SettingBaseActivity {
    /**
     * Ends with a dot so a simple name completes it, e.g. PACKAGE + "AboutActivity" gives the full
     * class name.
     */
    private static final String PACKAGE = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_setting;
    }

    @Override
    protected String getPageNameForLiveChat() {
        return "settingPage";
    }

    @Override
    protected void setupUI() {
        findViewById(R.id.btn_setting_back).setOnClickListener(backClickListener);
        bindRow(R.id.setting_country, "CountryPickerActivity");
        bindRow(R.id.setting_notifications, "NotificationSettingsActivity");
        bindRow(R.id.setting_privacy, "PrivacySettingsActivity");
        bindRow(R.id.setting_photo_size, "PhotoOutputSizeInfoActivity");
        bindRow(R.id.setting_content_version, "ContentVersionInfoActivity");
        bindRow(R.id.setting_about, "AboutActivity");
        // Feedback skips bindRow, so its row is never hidden here; the base class's listener opens
        // the mail.
        findViewById(R.id.setting_feedback).setOnClickListener(feedbackClickListener);
        // A consultation counter's device also sets the brand's country, store and brand id.
        if (ConsultationModeUnit.isConsultationMode()) {
            findViewById(R.id.setting_consultation).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_consultation_secret).setVisibility(View.VISIBLE);
            // The rows are made visible before binding, so a consultation screen that can't start
            // still ends up GONE.
            bindRow(R.id.setting_consultation, "ConsultationSettingActivity");
            bindRow(R.id.setting_consultation_secret, "ConsultationSecretPageActivity");
        }
    }

    private void bindRow(int rowId, String activityName) {
        View row = findViewById(rowId);
        // The lambda below keeps this intent, so each row starts its own screen.
        final Intent intent = new Intent().setClassName(this, PACKAGE + activityName);
        if (!ActivityHelper.canStart(this, PACKAGE + activityName)) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setOnClickListener(v -> startActivity(intent));
    }
}
