// Stand-in for the outside library com.pf.common: Glide loads bound to the lifecycle of an activity, fragment or view.
package com.pf.common.glide.module;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(Glide.with(context));
    }

    public static GlideRequests with(Activity activity) {
        return new GlideRequests(Glide.with(activity));
    }

    public static GlideRequests with(Fragment fragment) {
        return new GlideRequests(Glide.with(fragment));
    }

    public static GlideRequests with(View view) {
        return new GlideRequests(Glide.with(view));
    }
}
