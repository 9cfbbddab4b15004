package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.util.EnumSet;

/**
 * A titled slider of a feature panel: the view with the given id holds the SeekBar
 * (R.id.unitSeekBar) and, when the layout has them, its title (R.id.unitSeekBarTitle) and the
 * value it shows (R.id.unitSeekBarValue). Panels hear every change in onProgressChanged: fromUser
 * tells a drag from a value set in code, isTracking is true while the finger is still on the bar
 * and false on release, when the change is final.
 */
public class SeekBarUnit {

    public enum Flag {
        // The bar stays hidden whatever visibility the panel asks for (e.g. in video consultation).
        MODE_FORCE_HIDE
    }

    private final View view;
    private final SeekBar seekBar;
    private final TextView titleView;
    private final TextView valueView;
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
    private ActivityCallback workUnit;
    private boolean tracking;
    private int visibility = View.VISIBLE;

    @SuppressLint("ClickableViewAccessibility")
    public SeekBarUnit(View root, int id) {
        view = root.findViewById(id);
        seekBar = view.findViewById(R.id.unitSeekBar);
        titleView = view.findViewById(R.id.unitSeekBarTitle);
        valueView = view.findViewById(R.id.unitSeekBarValue);
        // A blocked bar takes no touches, so the user cannot drag while the panel is busy.
        seekBar.setOnTouchListener((v, event) -> isBlocked());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                setProgressText(progress);
                SeekBarUnit.this.onProgressChanged(progress, fromUser, fromUser && tracking);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                // The release is the final change; the panel's busy work brackets it.
                if (workUnit != null) {
                    workUnit.onStart();
                }
                try {
                    SeekBarUnit.this.onProgressChanged(bar.getProgress(), true, false);
                } finally {
                    if (workUnit != null) {
                        workUnit.onStop();
                    }
                }
            }
        });
        setProgressText(seekBar.getProgress());
    }

    protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
    }

    // Whether the user's touches are ignored for now.
    protected boolean isBlocked() {
        return false;
    }

    // Shows the value beside the bar; panels override it to show a converted value.
    protected void setProgressText(int value) {
        if (valueView != null) {
            valueView.setText(String.valueOf(value));
        }
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        setProgressText(seekBar.getProgress());
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void setTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (valueView != null) {
            valueView.setTextColor(color);
        }
    }

    public void setProgressBackgroundColor(int color) {
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    // The busy work that runs around a released change.
    public void setWorkUnit(ActivityCallback workUnit) {
        this.workUnit = workUnit;
    }

    // A disabled bar shows its value but can't be dragged.
    public void setEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void addFlag(Flag flag) {
        flags.add(flag);
        setVisibility(visibility);
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        view.setVisibility(flags.contains(Flag.MODE_FORCE_HIDE) ? View.GONE : visibility);
    }

    protected View getView() {
        return view;
    }

    /**
     * The first bar of a panel (colour, intensity, highlight), R.id.primarySeekBarUnit.
     */
    public static class PrimarySeekBar extends SeekBarUnit {
        public PrimarySeekBar(View root) {
            super(root, R.id.primarySeekBarUnit);
        }
    }

    /**
     * The second bar of a panel (shape, size, shine, contour), R.id.secondarySeekBarUnit.
     */
    public static class SecondarySeekBar extends SeekBarUnit {
        public SecondarySeekBar(View root) {
            super(root, R.id.secondarySeekBarUnit);
        }
    }

    /**
     * A bar whose two ends mean opposite directions (left and right, bottom and top), named by
     * the labels at its ends (R.id.unitSeekBarStartLabel, R.id.unitSeekBarEndLabel).
     */
    public static class TwoWaySlider extends SeekBarUnit {
        private final TextView startLabel;
        private final TextView endLabel;

        public TwoWaySlider(View root, int id, int labelColor) {
            super(root, id);
            startLabel = getView().findViewById(R.id.unitSeekBarStartLabel);
            endLabel = getView().findViewById(R.id.unitSeekBarEndLabel);
            startLabel.setTextColor(labelColor);
            endLabel.setTextColor(labelColor);
        }

        public void setSideLabels(String start, String end) {
            startLabel.setText(start);
            endLabel.setText(end);
        }

        // What a screen reader says for each end.
        public void setSideDescriptions(String start, String end) {
            startLabel.setContentDescription(start);
            endLabel.setContentDescription(end);
        }
    }

    /**
     * The values a SKU item puts on the bars: its colour, its intensity and its palette's
     * intensity (-1 where it gives none).
     */
    public static final class SkuParams {
        private final int color;
        private final int intensity;
        private final int paletteIntensity;

        private SkuParams(Builder builder) {
            color = builder.color;
            intensity = builder.intensity;
            paletteIntensity = builder.paletteIntensity;
        }

        public int getColor() {
            return color;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getPaletteIntensity() {
            return paletteIntensity;
        }

        public static final class Builder {
            private int color = -1;
            private int intensity = -1;
            private int paletteIntensity = -1;

            public Builder setColor(int color) {
                this.color = color;
                return this;
            }

            public Builder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public Builder setPaletteIntensity(int paletteIntensity) {
                this.paletteIntensity = paletteIntensity;
                return this;
            }

            public SkuParams build() {
                return new SkuParams(this);
            }
        }
    }
}
