// Stand-in for the outside library com.pf.common: a Glide transformation that keeps the given share of the image's colour saturation.
package com.pf.common.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ColorTransformation extends BitmapTransformation {

    private static final String ID = "com.pf.common.glide.transformation.ColorTransformation";

    private final double amount;

    // amount: 1 keeps the colours, 0 makes the image grey.
    public ColorTransformation(double amount) {
        this.amount = amount;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap out = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation((float) amount);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(toTransform, 0, 0, paint);
        return out;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        digest.update((ID + amount).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorTransformation && ((ColorTransformation) o).amount == amount;
    }

    @Override
    public int hashCode() {
        return (ID + amount).hashCode();
    }
}
