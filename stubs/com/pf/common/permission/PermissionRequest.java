// Stand-in for the outside library com.pf.common: asks for runtime permissions and tells a callback whether the required ones were granted.
package com.pf.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.pf.common.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Action;

public class PermissionRequest {

    private static final String FRAGMENT_TAG = "com.pf.common.permission.PermissionFragment";

    private final Activity activity;
    private final int failMessageRes;
    private final List<String> required;
    private final List<String> optional;
    private final Class<? extends Activity> fallbackActivity;
    private final CharSequence rationale;

    protected PermissionRequest(PermissionRequestBuilder b) {
        activity = b.activity;
        failMessageRes = b.failMessageRes;
        required = Collections.unmodifiableList(new ArrayList<>(b.required));
        optional = Collections.unmodifiableList(new ArrayList<>(b.optional));
        fallbackActivity = b.fallbackActivity;
        rationale = b.rationale;
    }

    public Activity getActivity() {
        return activity;
    }

    public List<String> getRequiredPermissions() {
        return required;
    }

    public List<String> getOptionalPermissions() {
        return optional;
    }

    public boolean hasRequiredPermissions() {
        return hasPermissions(activity, required);
    }

    public boolean isGranted(String permission) {
        return hasPermissions(activity, Collections.singleton(permission));
    }

    public static boolean hasPermissions(Context context, Collection<String> permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean b(Context context, Collection<String> permissions) {
        return hasPermissions(context, permissions);
    }

    /**
     * Asks for the required and optional permissions not yet granted, and completes once the user
     * has answered (at once when nothing is missing). Whether they were granted is for the callback
     * to check.
     */
    public Completable request() {
        return Completable.create(emitter -> AppContext.runOnUiThread(() -> {
            Set<String> missing = new LinkedHashSet<>();
            for (String p : required) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            for (String p : optional) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty() || !(activity instanceof FragmentActivity)
                    || ((FragmentActivity) activity).isFinishing()) {
                emitter.onComplete();
                return;
            }
            if (rationale != null) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
            }
            PermissionFragment fragment = new PermissionFragment();
            fragment.setRequest(missing.toArray(new String[0]), emitter);
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }));
    }

    public Completable observe() {
        return request();
    }

    // Shows the failure message and, if set, moves to the fallback activity.
    void onDeniedDefault() {
        if (failMessageRes != 0) {
            Toast.makeText(activity, failMessageRes, Toast.LENGTH_LONG).show();
        }
        if (fallbackActivity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, fallbackActivity));
            activity.finish();
        }
    }

    // Receives the permission result for a request() in progress.
    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5045;
        private String[] permissions;
        private CompletableEmitter emitter;

        void setRequest(String[] permissions, CompletableEmitter emitter) {
            this.permissions = permissions;
            this.emitter = emitter;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created after a process restart with no request waiting.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            remove();
            if (emitter != null) {
                emitter.onComplete();
            }
        }

        private void remove() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    // Runs after request() completes: onGranted when every required permission is granted, else onDenied.
    public static class PermissionCallback implements Action {
        protected final PermissionRequest request;

        public PermissionCallback(PermissionRequest request) {
            this.request = request;
        }

        public void onGranted() {
            onPermissionsGranted();
        }

        public void onPermissionsGranted() {
        }

        public void onDenied() {
            onPermissionsDenied();
        }

        // By default shows the failure message and goes to the fallback activity.
        public void onPermissionsDenied() {
            request.onDeniedDefault();
        }

        @Override
        public void run() {
            if (request.hasRequiredPermissions()) {
                onGranted();
            } else {
                onDenied();
            }
        }
    }

    public static class Callback extends PermissionCallback {
        public Callback(PermissionRequest request) {
            super(request);
        }
    }

    // A callback that also carries the caller's request code.
    public static class CodedPermissionCallback extends PermissionCallback {
        protected final int code;

        public CodedPermissionCallback(PermissionRequest request, int code) {
            super(request);
            this.code = code;
        }
    }

    public static class PermissionRequestBuilder {
        final Activity activity;
        final int failMessageRes;
        final Set<String> required = new LinkedHashSet<>();
        final Set<String> optional = new LinkedHashSet<>();
        Class<? extends Activity> fallbackActivity;
        CharSequence rationale;

        // failMessageRes: the message shown when a required permission is denied (0 for none).
        public PermissionRequestBuilder(Activity activity, int failMessageRes) {
            this.activity = activity;
            this.failMessageRes = failMessageRes;
        }

        public PermissionRequestBuilder requiredPermissions(Collection<String> permissions) {
            required.addAll(permissions);
            return this;
        }

        public PermissionRequestBuilder permissions(Collection<String> permissions) {
            return requiredPermissions(permissions);
        }

        public PermissionRequestBuilder primary(Collection<String> permissions) {
            return requiredPermissions(permissions);
        }

        public PermissionRequestBuilder withPermissions(Collection<String> permissions) {
            return requiredPermissions(permissions);
        }

        public PermissionRequestBuilder optionalPermissions(Collection<String> permissions) {
            optional.addAll(permissions);
            return this;
        }

        public PermissionRequestBuilder secondary(Collection<String> permissions) {
            return optionalPermissions(permissions);
        }

        public PermissionRequestBuilder withRationale(CharSequence rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequestBuilder setFallbackActivity(Class<? extends Activity> fallback) {
            fallbackActivity = fallback;
            return this;
        }

        public PermissionRequestBuilder redirectOnDenied(Class<? extends Activity> fallback) {
            return setFallbackActivity(fallback);
        }

        public PermissionRequestBuilder withFallback(Class<? extends Activity> fallback) {
            return setFallbackActivity(fallback);
        }

        public PermissionRequestBuilder activityClass(Class<? extends Activity> fallback) {
            return setFallbackActivity(fallback);
        }

        public PermissionRequestBuilder clearFallbackActivity() {
            return setFallbackActivity(null);
        }

        public PermissionRequestBuilder withoutRedirect() {
            return clearFallbackActivity();
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }

    // The same builder; its steps keep the Builder type for callers that hold one.
    public static class Builder extends PermissionRequestBuilder {
        public Builder(Activity activity, int failMessageRes) {
            super(activity, failMessageRes);
        }

        @Override
        public Builder requiredPermissions(Collection<String> permissions) {
            super.requiredPermissions(permissions);
            return this;
        }

        @Override
        public Builder permissions(Collection<String> permissions) {
            return requiredPermissions(permissions);
        }

        @Override
        public Builder primary(Collection<String> permissions) {
            return requiredPermissions(permissions);
        }

        @Override
        public Builder withPermissions(Collection<String> permissions) {
            return requiredPermissions(permissions);
        }

        @Override
        public Builder optionalPermissions(Collection<String> permissions) {
            super.optionalPermissions(permissions);
            return this;
        }

        @Override
        public Builder secondary(Collection<String> permissions) {
            return optionalPermissions(permissions);
        }

        @Override
        public Builder withRationale(CharSequence rationale) {
            super.withRationale(rationale);
            return this;
        }

        @Override
        public Builder setFallbackActivity(Class<? extends Activity> fallback) {
            super.setFallbackActivity(fallback);
            return this;
        }

        @Override
        public Builder redirectOnDenied(Class<? extends Activity> fallback) {
            return setFallbackActivity(fallback);
        }

        @Override
        public Builder withFallback(Class<? extends Activity> fallback) {
            return setFallbackActivity(fallback);
        }

        @Override
        public Builder activityClass(Class<? extends Activity> fallback) {
            return setFallbackActivity(fallback);
        }

        @Override
        public Builder clearFallbackActivity() {
            return setFallbackActivity(null);
        }

        @Override
        public Builder withoutRedirect() {
            return clearFallbackActivity();
        }
    }
}
