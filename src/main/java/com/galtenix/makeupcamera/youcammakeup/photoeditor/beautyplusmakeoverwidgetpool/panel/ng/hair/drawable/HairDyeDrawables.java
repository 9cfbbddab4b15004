/*
 * Draws two bitmaps side by side, each stretched to fill its half of the bounds. Alpha and colour
 * filter go through one shared paint, so they apply to both halves alike.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hair.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The swatch of a two-colour hair dye: the first picture on the left half, the second on the
 * right.
 */
public class HairDyeDrawables extends Drawable {
    private final Bitmap first;
    private final Bitmap second;
    /**
     * Filtering smooths the bitmaps as they are scaled into their halves.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public HairDyeDrawables(Bitmap first, Bitmap second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // centerX is (left + right) >> 1, so bounds 0..101 split into 0..50 and 50..101.
        int middle = bounds.centerX();
        if (this.first != null) {
            // A null source rect draws the whole bitmap, and a null bitmap leaves its half
            // unpainted.
            canvas.drawBitmap(this.first, null, new Rect(bounds.left, bounds.top, middle, bounds.bottom), this.paint);
        }
        if (this.second != null) {
            canvas.drawBitmap(this.second, null, new Rect(middle, bounds.top, bounds.right, bounds.bottom), this.paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        // Asks the host to redraw with the new alpha.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because a half can be empty and the bitmaps may carry
        // transparency.
        return PixelFormat.TRANSLUCENT;
    }
}
