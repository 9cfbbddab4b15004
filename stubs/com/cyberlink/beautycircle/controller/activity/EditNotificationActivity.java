// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its notification settings
// screen. Subclasses add their rows in addPreferenceView(); the library's own row, notices about the user's posts and
// followers, is kept in its preferences.
package com.cyberlink.beautycircle.controller.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.cyberlink.beautycircle.BaseActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import widget.PreferenceView;

public class EditNotificationActivity extends BaseActivity {
    static final String PREFS = "BeautyCircle";
    static final String KEY_SOCIAL_NOTIFICATIONS = "notify_social";

    /** The layout to show; it holds the rows' container item_notify_linearLayout. */
    protected int layoutId = R.layout.activity_notification_settings;
    protected boolean topBarEnabled = true;
    protected LinearLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        contentContainer = findViewById(R.id.item_notify_linearLayout);
        if (topBarEnabled) {
            setTopBarTitle(R.string.setting_notifications);
        }
        addPreferenceView();
    }

    /** Adds the library's own row: whether the user hears about activity on their posts. */
    protected void addPreferenceView() {
        final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        contentContainer.addView(new PreferenceView.Builder(this)
                .title(R.string.setting_notifications_social)
                .checkedChangeListener((button, checked) -> prefs.edit().putBoolean(KEY_SOCIAL_NOTIFICATIONS, checked).apply())
                .checked(prefs.getBoolean(KEY_SOCIAL_NOTIFICATIONS, true))
                .build());
    }
}
