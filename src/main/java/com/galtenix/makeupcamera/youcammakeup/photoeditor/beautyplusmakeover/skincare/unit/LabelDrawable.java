/*
 * Drawable that draws a bold title and a wrapped subtitle at a quarter or three-quarter point of
 * the canvas width, near the bottom. The first draw with changed bounds works out scale factors
 * from bounds versus canvas size. Those factors set the text sizes and positions, then
 * drawSubtitle lays out and draws the subtitle below the title's x anchor. Scale factors and the
 * subtitle layout are cached in fields between draws.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.ResourceUtils;

public class LabelDrawable extends Drawable {

    /**
     * These margins are pixel distances measured up from the canvas bottom; draw scales them by
     * scaleY. The text sizes are scaled by scaleX.
     */
    private final static int titleBottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t182dp);
    private final static int subtitleBottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t160dp);
    private final static int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.t30dp);
    private final static int subtitleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.t13dp);

    private final String title;
    private final String subtitle;
    private final boolean rightAligned;
    private final Paint titlePaint;
    private final TextPaint subtitlePaint;
    /**
     * Last bounds seen by draw. They start at 0, so the first draw with non-empty bounds always
     * computes the scale factors and text sizes.
     */
    private int boundsWidth;
    private int boundsHeight;
    private float scaleX;
    private float scaleY;
    private StaticLayout textLayout;


    LabelDrawable(String titleText, String subtitleText, boolean rightAligned) {
        title = titleText;
        subtitle = subtitleText;
        this.rightAligned = rightAligned;

        titlePaint = new Paint();
        titlePaint.setColor(Color.parseColor("#8de3ff"));
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        titlePaint.setShadowLayer(ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), 0, ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), Color.parseColor("#b3000000"));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new TextPaint();
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setShadowLayer(ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), 0, ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), Color.parseColor("#b3000000"));
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        int drawableWidth = canvas.getWidth();
        int drawableHeight = canvas.getHeight();
        // Scale and text sizes are recomputed only when the bounds size changes. For example,
        // bounds 540 wide on a 1080-wide canvas give scaleX 0.5, so the title is drawn at half of
        // titleTextSize. Both text sizes follow scaleX only.
        if (this.boundsWidth != getBounds().width() || this.boundsHeight != getBounds().height()) {
            this.boundsWidth = getBounds().width();
            this.boundsHeight = getBounds().height();
            this.scaleX = ((float) getBounds().width()) / ((float) drawableWidth);
            this.scaleY = ((float) getBounds().height()) / ((float) drawableHeight);
            titlePaint.setTextSize(titleTextSize * this.scaleX);
            subtitlePaint.setTextSize(subtitleTextSize * this.scaleX);
        }

        // Baselines sit the margin above the canvas bottom, then scale. For example, height 1000,
        // margin 200 and scaleY 0.5 give (1000 − 200) × 0.5 = 400.
        int titleBaseY = Math.round((drawableHeight - titleBottomMargin) * this.scaleY);
        int subTitleBaseY = Math.round((drawableHeight - subtitleBottomMargin) * this.scaleY);
        if (this.rightAligned) {
            // The quarter width is rounded before it is tripled. For example, width 1000 and
            // scaleX 0.5 give round(125) × 3 = 375. The centred title paint centres the title on
            // that x.
            int titleBaseX = Math.round(((float) drawableWidth) / 4.0f * this.scaleX) * 3;
            canvas.drawText(this.title, (float) titleBaseX, (float) titleBaseY, this.titlePaint);
            drawSubtitle(canvas, titleBaseX, subTitleBaseY);
            return;
        }
  
        // The left-hand label is anchored at one quarter of the scaled canvas width.
        int titleBaseX = Math.round(((float) drawableWidth) / 4.0f * this.scaleX);
        canvas.drawText(this.title, (float) titleBaseX, (float) titleBaseY, this.titlePaint);
        drawSubtitle(canvas, titleBaseX, subTitleBaseY);
    }

    /**
     * True only for the Arabic ("ar") and Persian ("fa") language codes of the current locale.
     */
    private static boolean isRtlLanguage() {
        return LocaleUtils.getCurrentLocale().getLanguage().equals("ar") || LocaleUtils.getCurrentLocale().getLanguage().equals("fa");
    }

    /**
     * The y argument receives the subtitle baseline from draw. The StaticLayout is built once, on
     * first use, with width (half the canvas width − f45dp) × scaleX. It is not rebuilt when the
     * bounds change later. Text is centred for RTL languages and uses normal alignment otherwise.
     */
    private void drawSubtitle(Canvas canvas, int titleBaseX, int titleBaseY) {
        if (this.textLayout == null) {
            TextPaint textPaint = this.subtitlePaint;
            int textWidth = (int) Math.round(((((double) canvas.getWidth()) * 0.5d) - ((double) ResourceUtils.getDimensionPixelSize(R.dimen.f45dp))) * this.scaleX);
            this.textLayout = new StaticLayout(this.subtitle, textPaint, textWidth, isRtlLanguage() ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        // Save and restore keep the translation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save();
        int canvasX = titleBaseX;
        if (isRtlLanguage()) {
            // In RTL languages the subtitle block moves f15dp to the left of the title anchor.
            canvasX = titleBaseX - ResourceUtils.getDimensionPixelSize(R.dimen.f15dp);
        }
        canvas.translate((float) canvasX, (float) titleBaseY);
        this.textLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Alpha and the color filter are applied to the title paint alone, so the subtitle keeps its
     * own alpha and colors.
     */
    @Override
    public void setAlpha(int alpha) {
        titlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        titlePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
