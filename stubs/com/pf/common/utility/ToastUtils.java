// Stand-in for the outside library com.pf.common: shows toasts on the main thread.
package com.pf.common.utility;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pf.common.AppContext;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        new Builder().text(text).show();
    }

    public static void show(int resId) {
        show(AppContext.get().getText(resId));
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showError(String text) {
        new Builder().text(text).longDuration().show();
    }

    public static void a(CharSequence text) {
        show(text);
    }

    public static void c(int resId) {
        show(resId);
    }

    public static void showView(Activity activity, int layoutId) {
        AppContext.runOnUiThread(() -> {
            View view = LayoutInflater.from(activity).inflate(layoutId, null);
            Toast toast = new Toast(activity);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static class Builder {
        private CharSequence text = "";
        private int duration = Toast.LENGTH_SHORT;
        private boolean debugOnly;

        public Builder defaultStyle() {
            text = "";
            duration = Toast.LENGTH_SHORT;
            debugOnly = false;
            return this;
        }

        public Builder withDefaults() {
            return defaultStyle();
        }

        public Builder init() {
            return defaultStyle();
        }

        public Builder a() {
            return defaultStyle();
        }

        public Builder text(CharSequence text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder setText(CharSequence text) {
            return text(text);
        }

        public Builder message(CharSequence text) {
            return text(text);
        }

        public Builder setMessage(CharSequence text) {
            return text(text);
        }

        public Builder a(CharSequence text) {
            return text(text);
        }

        public Builder shortDuration() {
            duration = Toast.LENGTH_SHORT;
            return this;
        }

        public Builder setShortDuration() {
            return shortDuration();
        }

        public Builder longDuration() {
            duration = Toast.LENGTH_LONG;
            return this;
        }

        // The toast is shown only in debuggable builds.
        public Builder debugOnly() {
            debugOnly = true;
            return this;
        }

        public Builder build() {
            return this;
        }

        public void show() {
            if (debugOnly && !AppContext.isDebugMode()) {
                return;
            }
            final CharSequence t = text;
            final int d = duration;
            AppContext.runOnUiThread(() -> Toast.makeText(AppContext.get(), t, d).show());
        }

        public void c() {
            show();
        }
    }

    public static class ToastBuilder extends Builder {
    }
}
