package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;

import com.pf.common.permission.PermissionRequest;

/**
 * Starts the app's permission requests: each names the message shown when the user denies it;
 * callers add the permissions, rationale and fallback screen.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static PermissionRequest.PermissionRequestBuilder createRequest(Activity activity, int failMessageRes) {
        return new PermissionRequest.PermissionRequestBuilder(activity, failMessageRes);
    }

    public static PermissionRequest.PermissionRequestBuilder createBuilder(Activity activity, int failMessageRes) {
        return createRequest(activity, failMessageRes);
    }

    public static PermissionRequest.PermissionRequestBuilder newRequestBuilder(Activity activity, int failMessageRes) {
        return createRequest(activity, failMessageRes);
    }

    public static PermissionRequest.PermissionRequestBuilder builder(Activity activity, int failMessageRes) {
        return createRequest(activity, failMessageRes);
    }
}
