// Stand-in for the outside library com.pf.common: a permission request built by PermissionHelper.Builder.
package com.pf.common.permission;

import android.app.Activity;

public class PermissionHelper extends PermissionRequest {

    protected PermissionHelper(PermissionRequestBuilder builder) {
        super(builder);
    }

    public static class Builder extends PermissionRequest.Builder {
        public Builder(Activity activity, int failMessageRes) {
            super(activity, failMessageRes);
        }

        @Override
        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }

    public static class Callback extends PermissionRequest.PermissionCallback {
        public Callback(PermissionRequest request) {
            super(request);
        }
    }
}
