package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

/**
 * Base of the settings screens: the screen gives its layout and builds its rows in setupUI();
 * refreshUI() runs on each resume so the rows show current values.
 */
public abstract class SettingBaseActivity extends BaseFragmentActivity {
    static final String FEEDBACK_ADDRESS = "mailto:";

    protected final View.OnClickListener backClickListener = v -> onBackPressed();

    /** Opens a mail to the app's support, tagged with the page it came from. */
    protected final View.OnClickListener feedbackClickListener = v -> sendFeedback();

    protected abstract int getLayoutResourceId();

    /** The page name the support chat and feedback mails are tagged with. */
    protected abstract String getPageNameForLiveChat();

    protected void setupUI() {
    }

    protected void refreshUI() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setLastPage(null);
        refreshUI();
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setLastPage(getPageNameForLiveChat());
        super.onPause();
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(FEEDBACK_ADDRESS))
                .putExtra(Intent.EXTRA_SUBJECT, getString(getApplicationInfo().labelRes) + " - " + getPageNameForLiveChat());
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
