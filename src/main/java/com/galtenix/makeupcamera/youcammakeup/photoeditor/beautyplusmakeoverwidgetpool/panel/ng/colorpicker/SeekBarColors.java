package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.SeekBar;

/**
 * Colours the seek bars of the colour picker: the thumb shows the current colour and the track
 * the range a channel runs through (e.g. hue, or black to the picked colour).
 */
final class SeekBarColors {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private SeekBarColors() {
    }

    // With redraw set, the bar is drawn again at once (for updates while the user drags).
    static void setThumbColor(SeekBar bar, int color, boolean redraw) {
        Drawable thumb = bar.getThumb();
        if (thumb != null) {
            thumb.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (redraw) {
            bar.invalidate();
        }
    }

    // The track runs through the colours from left to right.
    static void setTrackGradient(SeekBar bar, int[] colors, boolean redraw) {
        bar.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        if (redraw) {
            bar.invalidate();
        }
    }

    static void setTrackColor(SeekBar bar, int color) {
        GradientDrawable track = new GradientDrawable();
        track.setColor(color);
        bar.setProgressDrawable(track);
    }

    static void setHueTrack(SeekBar bar) {
        setTrackGradient(bar, HUES, false);
    }

    // A single channel of the colour, from none (black) to full.
    static void setChannelTrack(SeekBar bar, int channelColor) {
        setTrackGradient(bar, new int[]{Color.BLACK, channelColor}, false);
    }

    // The filled part of a plain bar takes the colour.
    static void setProgressColor(SeekBar bar, int color) {
        Drawable progress = bar.getProgressDrawable();
        if (progress != null) {
            progress.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
