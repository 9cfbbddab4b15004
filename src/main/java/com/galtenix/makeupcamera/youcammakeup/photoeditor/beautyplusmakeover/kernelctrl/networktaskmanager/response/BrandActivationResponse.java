/*
 * Reads a brand activation reply's expiry time and failure detail, and turns a status into the
 * text shown to the user. Because getErrorMessage is static, it works with a stored status, expiry
 * and detail as well as with a fresh reply.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

import org.json.JSONException;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Reply of a brand (counter) activation: its status, when the activation expires, and why it
 * failed.
 */
public class BrandActivationResponse extends BaseResponse2 {
    private final long expiredDate;
    private final String detail;

    public BrandActivationResponse(String json) throws IOException, JSONException {
        super(json);
        // A missing expiredDate gives 0, which the EXPIRED message would show as the epoch date.
        expiredDate = this.json.optLong("expiredDate", 0L);
        detail = this.json.optString("detail", "");
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public String getDetail() {
        return detail;
    }

    /** "" when the status lets the app run, else the text to show. */
    public static String getErrorMessage(YMKNetworkAPI.ResponseStatus status, long expiredDate, String detail) {
        // A missing status is treated as a failure, not as success.
        if (status == null) {
            return "Activation failed";
        }
        switch (status) {
            case OK:
                return "";
            case EXPIRED:
                // expiredDate is read as milliseconds since the epoch and formatted as a date in
                // the default locale.
                return "Activation expired on " + DateFormat.getDateInstance().format(new Date(expiredDate));
            case NOTFOUND:
                return "Activation code not found";
            case EXCEEDLIMITATION:
                return "Activation limit exceeded";
            case NOTALLOWED:
                return "Activation not allowed";
            default:
                // Any other status shows the server's detail text, or the generic message when
                // detail is null or empty.
                return detail == null || detail.isEmpty() ? "Activation failed" : detail;
        }
    }
}
