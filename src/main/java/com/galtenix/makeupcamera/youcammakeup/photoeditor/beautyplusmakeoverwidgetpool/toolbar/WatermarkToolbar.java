package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The watermark stamped on saved photos and whether it is shown.
 */
public final class WatermarkToolbar {
    private WatermarkToolbar() {
    }

    public static final class Watermark {
        static final String TEXT = "Makeup Camera";

        private static volatile boolean disabled;
        private static volatile boolean removed;

        private Watermark() {
        }

        // Draws the text in the bottom right corner, sized to a thirtieth of the shorter side.
        public static void draw(Canvas canvas, RectF bounds) {
            float size = Math.max(12f, Math.min(bounds.width(), bounds.height()) / 30f);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setAlpha(200);
            paint.setTextSize(size);
            paint.setShadowLayer(size / 8f, 0f, 0f, Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(TEXT, bounds.right - size, bounds.bottom - size, paint);
        }

        // Off for builds and sessions that never stamp a watermark (e.g. brand counters).
        public static boolean isDisabled() {
            return disabled;
        }

        public static void setDisabled(boolean value) {
            disabled = value;
        }

        // The user removed the watermark from this photo.
        public static boolean isRemoved() {
            return removed;
        }

        public static void setRemoved(boolean value) {
            removed = value;
        }
    }

    /**
     * Whether the watermark toolbar shows in the editor; a look of the costume kind turns it on.
     */
    public static final class WatermarkVisibilityHelper {
        private static volatile boolean visible;

        private WatermarkVisibilityHelper() {
        }

        public static void setVisible(boolean value) {
            visible = value;
        }

        public static boolean isVisible() {
            return visible;
        }
    }
}
