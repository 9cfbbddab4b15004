/*
 * Shows a splash while entering an exclusive mode whose id comes from the "EXCLUSIVE_MODE_ID"
 * extra, and finishes once that is done. It finishes at once when there is no intent or no extras,
 * when the id is empty, or when ExclusiveModeUnit.isActive() is already true. The splash helper
 * shares mainHandler with the activity and is initialised in onCreate before enterExclusiveMode
 * shows it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;
import com.pf.common.utility.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import w.dialogs.AlertDialog;

public class DataProcessingActivity extends BaseFragmentActivity {
    private final Handler mainHandler = new Handler();
    /**
     * Built with this activity and the shared handler. init(bundle) runs in onCreate before show()
     * and dismiss() are used.
     */
    private final SplashActivity.SplashHelper splashHelper = new SplashActivity.SplashHelper(this, this.mainHandler);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash);
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }
        this.splashHelper.init(bundle);
        if (TextUtils.isEmpty(getIntent().getStringExtra("EXCLUSIVE_MODE_ID")) || ExclusiveModeUnit.isActive()) {
            finish();
        } else {
            enterExclusiveMode();
        }
    }

    private void enterExclusiveMode() {
        this.splashHelper.show();
        // The subscription is registered through addDisposable. Results are observed on the main
        // thread, doFinally dismisses the splash after success or error, and success just finishes
        // the activity.
        addDisposable(ExclusiveModeUnit.enter(this, getIntent().getStringExtra("EXCLUSIVE_MODE_ID")).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                splashHelper.dismiss();
            }
        }).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                Log.b("DataProcessingActivity", "enterExclusiveMode failed", error);
                DebugLogger.log("DataProcessingActivity", "enterExclusiveMode failed", error);
                // The message comes from ConsultationFlags.getErrorMessage, given the error and
                // the unsupported-deeplink string. The activity stays open until OK is pressed,
                // which goes home and then finishes.
                new AlertDialog.a_2(DataProcessingActivity.this).d().g(ConsultationFlags.getErrorMessage(error, R.string.Message_Dialog_unsupported_deeplink)).c(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ActivityHelper.goHome((Context) DataProcessingActivity.this);
                        finish();
                    }
                }).h();
            }
        }));
    }
}
