/*
 * Builds the about screen. It shows the installed version, and on Google store builds a
 * latest-version row that opens the store when a newer version has been recorded. It also offers
 * rows for the legal dialog and for the terms and privacy pages, which open in a web viewer. The
 * on-screen back button and the back key both go to navigateBack, but the key does so only when
 * the fragment back stack is empty, so an open legal dialog is popped first. A hidden button opens
 * test settings after rapid taps. The paused-page marker in Globals is set on pause and cleared on
 * resume.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MarketLauncher;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VersionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ButtonBinder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.about.AppVersionInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.about.LegalDialogFragment;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.LocaleUtils;

public class AboutActivity extends BaseFragmentActivity {
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateBack();
        }
    };

    private View.OnClickListener appInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MarketLauncher.openStore(AboutActivity.this);
        }
    };

    private View.OnClickListener legalInfoListener = new View.OnClickListener() {
        // Kept between clicks so the same dialog instance can be shown again instead of allocating
        // one per tap.
        private LegalDialogFragment legalDialog;

        @Override
        public void onClick(View v) {
            // A new instance is made when none exists yet or the current one is still visible;
            // otherwise the existing, hidden instance is reused.
            if (null == legalDialog || legalDialog.isVisible()) {
                legalDialog = new LegalDialogFragment();
                showLegalDialog();
            } else {
                showLegalDialog();
            }
        }

        private void showLegalDialog() {
            if (!AccessChecker.forActivity(AboutActivity.this).pass()) {
                return;
            }
            FragmentManager manager = getSupportFragmentManager();

            // A destroyed manager cannot begin a transaction, so showing is skipped silently.
            if (manager == null || manager.isDestroyed()) {
                return;
            }

            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag("LegalDialog");

            // Removing any fragment already tagged "LegalDialog" in the same transaction keeps at
            // most one legal dialog attached.
            if (prev != null) {
                ft.remove(prev);
            }

            // show() commits the transaction, and committing after state is saved throws
            // IllegalStateException, so the dialog is skipped in that window. The back-stack entry
            // is what makes onKeyUp leave the back key to super while the dialog is up.
            if (!manager.isStateSaved()) {
                ft.addToBackStack(null);
                legalDialog.show(ft, "LegalDialog");
            }
        }
    };

    private final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The resource URL is a format string; the current locale code is substituted into it
            // before the page opens.
            openWebPage(
                    String.format(getResources().getString(R.string.bc_url_terms_of_service), LocaleUtils.getLocaleCode()),
                    getString(R.string.bc_user_profile_terms));
        }
    };

    private final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openWebPage(
                    String.format(getResources().getString(R.string.bc_url_privacy_policy), LocaleUtils.getLocaleCode()),
                    getString(R.string.bc_user_profile_privacy));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupViews();
        setupTestTrigger();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setPausedPage((String) null);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the marker is already in place during the rest of the pause;
        // onResume clears it back to null.
        Globals.getInstance().setPausedPage("aboutPage");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is tracked and consumed, ignoring auto-repeats of a held key;
        // startTracking lets onKeyUp see isTracking() on release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a back-stack entry, such as the legal dialog, handling falls to super, which
            // pops the entry instead of leaving the page.
            if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (event.isTracking() && !event.isCanceled()) {
                    navigateBack();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean openSettings() {
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);
        return true;
    }

    private void setupViews() {
        findViewById(R.id.aboutBackBtn).setOnClickListener(backListener);
        TextView currentVersionBtn = ButtonBinder.bindGoto(findViewById(R.id.currentVersionBtn), R.string.about_page_current_version, null);
        String ver = AppVersionInfo.getVersionName();
        // Shown as version name plus code, e.g. "2.5.0 (120)".
        currentVersionBtn.setText(ver + " (" + AppVersionInfo.getVersionCode() + ")");

        if (StoreProvider.CURRENT == StoreProvider.Google) {
            showLatestVersion(ver);
        }

        ButtonBinder.bindGoto(findViewById(R.id.legalInfoBtn), R.string.about_page_legal_information, this.legalInfoListener);
        ButtonBinder.bindGoto(findViewById(R.id.termsOfServiceBtn), R.string.bc_user_profile_terms, this.termsListener);
        ButtonBinder.bindGoto(findViewById(R.id.privacyPolicyBtn), R.string.bc_user_profile_privacy, this.privacyListener);
    }

    // Tapping the hidden button enough times within a short period opens the test settings
    private void setupTestTrigger() {
        findViewById(R.id.launcherTestSettingBtn).setOnTouchListener(new View.OnTouchListener() {
            private boolean pressed = false;
            private int tapCount = 0;
            // One tap is enough in debug mode; otherwise five are needed within the window below.
            private int requiredTaps = AppContext.isDebugMode() ? 1 : 5;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The first ACTION_DOWN opens an 850 ms window that resets the flag and count
                    // when it ends. Five downs at 0, 150, 300, 450 and 600 ms open test settings,
                    // while a fifth tap at 900 ms falls into a fresh window with a count of 1.
                    if (!pressed) {
                        pressed = true;
                        tapCount = 0;
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pressed = false;
                                tapCount = 0;
                            }
                        }, 850);
                    }
                    ++tapCount;
                }

                // Checked on every touch event, not just ACTION_DOWN; the count is cleared once the
                // test settings are opened.
                if (tapCount >= requiredTaps) {
                    tapCount = 0;
                    Intent intent = new Intent(getApplicationContext(), TestSettingActivity.class);
                    startActivity(intent);
                }

                // Consuming every touch event keeps the hidden button from running any other click
                // handling.
                return true;
            }
        });
    }

    private void showLatestVersion(String curAppVer) {
        String latestAppVer = QuickLaunchPreferenceHelper.getLatestAppVersion();
        // The row is made visible only here, when a non-empty latest version is stored and
        // VersionUtils rates it newer than the installed one.
        if (latestAppVer != null && !latestAppVer.isEmpty() &&
                VersionUtils.isNewerVersion(curAppVer, latestAppVer)) {
            ButtonBinder.bindGoto(findViewById(R.id.latestVersionBtn), R.string.about_page_latest_version, this.appInfoListener)
                    .setText(latestAppVer);
            findViewById(R.id.latestVersionBtn).setVisibility(View.VISIBLE);
        }
    }

    private void openWebPage(String url, String title) {
        // URL, title and top bar style are passed as extras for WebViewerExActivity to read.
        Intent intent = new Intent(getApplicationContext(), WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", url);
        intent.putExtra("Title", title);
        intent.putExtra("TopBarStyle", 2);
        startActivity(intent);
    }
}
