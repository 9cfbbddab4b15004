package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.net.Uri;
import android.text.TextUtils;

import com.cyberlink.beautycircle.utility.js.JavaScriptHelper;

/**
 * What a brand counter's web page asks of the app about the customer it serves (the target): the
 * consultant who serves the target, and the address of the target's QR code, which the page
 * shows for the customer to scan.
 */
public final class ConsultationApi {
    private ConsultationApi() {
    }

    // The QR code of the target is the QR code service's page for that target id.
    public static JavaScriptHelper.Result showQrCode(String qrCodeUrl, String targetId) {
        if (TextUtils.isEmpty(qrCodeUrl) || TextUtils.isEmpty(targetId)) {
            return JavaScriptHelper.Result.error("no QR code for target " + targetId);
        }
        return JavaScriptHelper.Result.success(Uri.parse(qrCodeUrl).buildUpon().appendQueryParameter("targetid", targetId).build().toString());
    }

    // The consultant who serves the target, as the page shows it.
    public static JavaScriptHelper.Result setConsultant(String targetId, String consultantName) {
        if (TextUtils.isEmpty(targetId)) {
            return JavaScriptHelper.Result.error("no target");
        }
        return JavaScriptHelper.Result.success(consultantName);
    }
}
