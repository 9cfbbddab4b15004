// Stand-in for the outside library com.pf.common: starts Glide loads that return a GlideRequest.
package com.pf.common.glide.module;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public final class GlideRequests {

    private final RequestManager manager;

    GlideRequests(RequestManager manager) {
        this.manager = manager;
    }

    // A URL string, Uri, File, resource id...
    public GlideRequest<Drawable> load(Object model) {
        return new GlideRequest<>(manager.load(model));
    }

    public GlideRequest<Drawable> b(Object model) {
        return load(model);
    }
}
