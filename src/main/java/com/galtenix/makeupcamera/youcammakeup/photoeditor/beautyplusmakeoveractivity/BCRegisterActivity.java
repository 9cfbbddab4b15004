/*
 * Shows a registration screen whose buttons each send a popup analytics event and then either
 * start a sign-in flow or open a dialog of sign-in options. onCreate wires each button to a
 * listener and hides login panels by locale. The back button and a complete BACK key press both
 * end in cancelRegistration. The activity finishes when the sign-in result matches two fixed
 * codes. onResume clears the last-activity name held in Globals and onPause sets it, so that name
 * reads as this screen only while it is paused.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyberlink.beautycircle.BcLib;
import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.controller.clflurry.BcClickEvent;
import com.cyberlink.beautycircle.controller.clflurry.BcPageEvent;
import com.cyberlink.beautycircle.utility.DialogUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKPopupDownloadEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.BCRegistrationUtils;
import com.pf.common.utility.LocaleUtils;

public class BCRegisterActivity extends BaseFragmentActivity {

    /**
     * Each listener that starts sign-in sends its event first, calls BcLib.prepareSignIn, and only
     * then calls Intents.startSignIn. This one passes 0, 0, 0 with the SIGN_UP operation.
     */
    private View.OnClickListener emailLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.SIGN_UP).send();
            BcLib.prepareSignIn();
            Intents.startSignIn(BCRegisterActivity.this, 0, 0, 0);
            new BcClickEvent("email");
        }
    };

    /**
     * This listener, wechatLoginListener and facebookLoginListener all send CONNECT_WITH_SOCIAL
     * and pass 2 as the first argument. Only the second argument differs: 2 here, 5 for WeChat and
     * 1 for Facebook.
     */
    private View.OnClickListener weiboLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send();
            BcLib.prepareSignIn();
            Intents.startSignIn(BCRegisterActivity.this, 2, 2, 0);
            new BcClickEvent("weibo");
        }
    };

    /**
     * The three "more" buttons share this listener. It sends OTHERS and opens the options dialog
     * without calling prepareSignIn or startSignIn.
     */
    private View.OnClickListener othersListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.OTHERS).send();
            DialogUtils.showSignInOptions(BCRegisterActivity.this);
        }
    };

    private View.OnClickListener wechatLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send();
            BcLib.prepareSignIn();
            Intents.startSignIn(BCRegisterActivity.this, 2, 5, 0);
            new BcClickEvent("wechat");
        }
    };
    private View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send();
            BcLib.prepareSignIn();
            Intents.startSignIn(BCRegisterActivity.this, 2, 1, 0);
            new BcClickEvent("facebook");
        }
    };
    /**
     * Differs from the sign-up path only in its LOG_IN operation and in passing 1 instead of 0 as
     * the first argument.
     */
    private View.OnClickListener logInListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.LOG_IN).send();
            BcLib.prepareSignIn();
            Intents.startSignIn(BCRegisterActivity.this, 1, 0, 0);
            new BcClickEvent("log_in_here");
        }
    };
    /**
     * Goes through the same cancelRegistration path as a complete BACK key press.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelRegistration();
            new BcClickEvent("back");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setLastActivityName((String)null);
        new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.SHOW).send();
        // The page event is built with false.
        new BcPageEvent(false);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setLastActivityName("bcRegisterActivity");
        super.onPause();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bc_register);

        findViewById(R.id.bc_email_login).setOnClickListener(emailLoginListener);
        findViewById(R.id.bc_weibo_login).setOnClickListener(weiboLoginListener);
        findViewById(R.id.bc_weibo_more).setOnClickListener(othersListener);
        findViewById(R.id.bc_wechat_login).setOnClickListener(wechatLoginListener);
        findViewById(R.id.bc_wechat_more).setOnClickListener(othersListener);
        findViewById(R.id.bc_fb_login).setOnClickListener(facebookLoginListener);
        findViewById(R.id.bc_fb_more).setOnClickListener(othersListener);
        findViewById(R.id.bc_have_an_account).setOnClickListener(logInListener);
        // The Weibo panel is hidden in both branches. A China locale leaves only the WeChat panel
        // visible, and any other locale leaves only the Facebook panel. Listeners stay attached to
        // the hidden views.
        if (LocaleUtils.isChinaLocale()) {
            findViewById(R.id.bc_fb_login_panel).setVisibility(View.GONE);
            findViewById(R.id.bc_weibo_login_panel).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.bc_weibo_login_panel).setVisibility(View.GONE);
            findViewById(R.id.bc_wechat_login_panel).setVisibility(View.GONE);
        }
        findViewById(R.id.bcRegisterBackBtn).setOnClickListener(backListener);
    }

    /*
    BACK key event
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consumes only the first BACK press and starts tracking it, so onKeyUp can tell a full
        // press from a cancelled one. Repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancels only when no fragment entry is on the back stack and the release matches a
            // tracked, uncancelled press. Otherwise the release falls through to super.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (event.isTracking() && !event.isCanceled()) {
                    cancelRegistration();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close once the started sign-in flow reports success
        if (requestCode == 48144 && resultCode == 48256) {
            // Registration is marked complete before the activity finishes.
            BCRegistrationUtils.completeRegistration();
            finish();
        }
    }

    @Override
    public boolean returnToLauncher() {
        // Always starts LauncherActivity and reports true, but does not finish this activity.
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        return true;
    }

    @Override
    @Deprecated
    public boolean cancelRegistration() {
        // The cancel event is sent before super decides. If super returns false, this activity
        // finishes itself, and true is returned in both cases.
        new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CANCEL).send();
        if (!super.cancelRegistration()) {
            finish();
        }
        return true;
    }

}
