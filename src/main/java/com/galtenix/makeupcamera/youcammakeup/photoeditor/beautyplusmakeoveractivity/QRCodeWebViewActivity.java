/*
 * Web viewer that lets the loaded page call into the app through a JavaScript object named
 * "control". The page calls action with a command and JSON params. showQRCode and setConsultant
 * parse the params with Gson and run a ConsultationApi call through runJsTask, but only when the
 * matching intent extra is non-empty. backToPreviousPage runs handleBack on the main thread. An
 * empty page URL from the parent shows an error dialog whose OK finishes the activity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyberlink.beautycircle.utility.js.JavaScriptHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationApi;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;

import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

/**
 * Web view for QR Code Banner
 */
public class QRCodeWebViewActivity extends WebViewerExActivity {

    private String qrCodeUrl;

    private String consultantName;

    /**
     * One Gson instance is reused to parse the params of every bridge call.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // Read once; a null intent leaves both null, which turns off the two commands that
            // need them.
            qrCodeUrl = intent.getStringExtra("QR_CODE_URL");
            consultantName = intent.getStringExtra("CONSULTANT_NAME");
        }
        // pageUrl is the parent's field; when it is empty, an error dialog is shown and its OK
        // button finishes the activity.
        if (TextUtils.isEmpty(pageUrl)) {
            new AlertDialog.Builder(this)
                    .setDefaultStyle()
                    .setMessage(R.string.bc_dialog_title_error)
                    .setPositiveButton(R.string.dialog_Ok, this::dismissAndFinish)
                    .show();
        }
    }

    private void dismissAndFinish(final DialogInterface dialog, final int index) {
        finish();
    }

    @Override
    protected void configureWebView(final WebView webView) {
        super.configureWebView(webView);
        // Page script reaches the bridge as the global object "control", for example
        // control.action("showQRCode", json).
        webView.addJavascriptInterface(new JsBridge(), "control");
    }

    @Override
    public boolean handleBack() {
        // Finishes first, then lets the parent handle back; returns true either way.
        finish();
        super.handleBack();
        return true;
    }

    @com.pf.common.annotation.Keep
    private static final class TargetConsultantRequest {

        /**
         * Filled from the JSON key "targetid"; stays the empty string when the key is absent.
         */
        @SerializedName("targetid")
        private String targetId = "";

    }

    @com.pf.common.annotation.Keep
    private static final class ShowQrCodeRequest {

        @SerializedName("targetid")
        private String targetId = "";

        @SerializedName("photonumber")
        private int photoNumber = 0;

    }

    private class JsBridge {
        @JavascriptInterface
        public void action(final String command, final String params) {
            Log.debug("QRCodeWebViewActivity", "action command " +command+" params "+params);

            // Commands match without regard to case, so "SHOWQRCODE" also works; unknown commands,
            // or commands whose extra is empty, do nothing.
            if ("showQRCode".equalsIgnoreCase(command) && !TextUtils.isEmpty(qrCodeUrl)) {
                runJsTask(new Callable<JavaScriptHelper.Result>() {
                    @Override
                    public JavaScriptHelper.Result call() throws Exception {
                        final ShowQrCodeRequest request = gson.fromJson(params, ShowQrCodeRequest.class);
                        return ConsultationApi.showQrCode(qrCodeUrl, request.targetId);
                    }
                });
            } else if ("setConsultant".equalsIgnoreCase(command) && !TextUtils.isEmpty(consultantName)) {
                runJsTask(new Callable<JavaScriptHelper.Result>() {
                    @Override
                    public JavaScriptHelper.Result call() throws Exception {
                        final TargetConsultantRequest request = gson.fromJson(params, TargetConsultantRequest.class);
                        return ConsultationApi.setConsultant(request.targetId, consultantName);
                    }
                });
            } else if ("backToPreviousPage".equalsIgnoreCase(command)) {
                // The runnable is wrapped in an access check tied to this activity before it is
                // posted to the main thread.
                AppContext.runOnMainThread(AccessChecker.guard(AccessChecker.forActivity(QRCodeWebViewActivity.this),
                        new Runnable() {
                            @Override
                            public void run() {
                                handleBack();
                            }
                        }));
            }
        }

    }

}
