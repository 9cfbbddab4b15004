// Stand-in for the outside library com.pf.common: a Glide load whose options (cache, signature, transform, format) are set in the chain.
package com.pf.common.glide.module;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

public final class GlideRequest<T> {

    private RequestBuilder<T> builder;

    GlideRequest(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public GlideRequest<T> apply(RequestOptions options) {
        builder = builder.apply(options);
        return this;
    }

    public GlideRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return apply(RequestOptions.diskCacheStrategyOf(strategy));
    }

    public GlideRequest<T> signature(Key key) {
        return apply(RequestOptions.signatureOf(key));
    }

    public GlideRequest<T> transform(Transformation<Bitmap> transformation) {
        return apply(RequestOptions.bitmapTransform(transformation));
    }

    public GlideRequest<T> format(DecodeFormat format) {
        return apply(RequestOptions.formatOf(format));
    }

    public GlideRequest<T> transition(TransitionOptions<?, ? super T> options) {
        builder = builder.transition(options);
        return this;
    }

    public ViewTarget<ImageView, T> into(ImageView view) {
        return builder.into(view);
    }

    public <Y extends Target<T>> Y into(Y target) {
        return builder.into(target);
    }

    // Short names some callers use for diskCacheStrategy, transition and into.
    public GlideRequest<T> a(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public GlideRequest<T> b(TransitionOptions<?, ? super T> options) {
        return transition(options);
    }

    public ViewTarget<ImageView, T> a(ImageView view) {
        return into(view);
    }

    public <Y extends Target<T>> Y a(Y target) {
        return into(target);
    }
}
