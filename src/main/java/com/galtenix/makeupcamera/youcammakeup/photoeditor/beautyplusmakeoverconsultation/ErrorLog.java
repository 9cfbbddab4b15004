package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.pf.common.utility.Log;

/** Errors worth reporting from the field; they go to the error log. */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
