package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The colour dots of a multi-colour swatch. The dots are the image views colorChooser1 to
 * colorChooser5 of the swatch's layout; each shows the normal (or shine) dot picture tinted with
 * its colour.
 */
public final class ColorChooser {
    private static final int[] DOT_IDS = {
            R.id.colorChooser1, R.id.colorChooser2, R.id.colorChooser3, R.id.colorChooser4, R.id.colorChooser5
    };

    /**
     * The colours a swatch starts with, one per dot.
     */
    public static final List<YMKPrimitiveData.ColorValues> defaultColors = Collections.unmodifiableList(Arrays.asList(
            new YMKPrimitiveData.ColorValues(0xFFD9A38F), new YMKPrimitiveData.ColorValues(0xFFB5655B),
            new YMKPrimitiveData.ColorValues(0xFF8C4A4A), new YMKPrimitiveData.ColorValues(0xFFE8C4B0),
            new YMKPrimitiveData.ColorValues(0xFF5C3A36)));

    private final View view;
    private final Drawable normalDrawable;
    private final Drawable shineDrawable;
    private final List<YMKPrimitiveData.ColorValues> extraColors;
    private final float alpha;

    private ColorChooser(Builder builder) {
        this.view = builder.view;
        this.normalDrawable = builder.normalDrawable;
        this.shineDrawable = builder.shineDrawable;
        this.extraColors = builder.extraColors;
        this.alpha = builder.alpha;
        setColors(builder.colors);
        if (builder.listener != null) {
            final ColorChooserListener listener = builder.listener;
            forEachDot((dot, i) -> dot.setOnClickListener(v -> listener.onColorSelected(i, false)));
        }
    }

    public View getView() {
        return this.view;
    }

    public List<YMKPrimitiveData.ColorValues> getExtraColors() {
        return this.extraColors;
    }

    // Dots beyond the colours are hidden.
    public void setColors(List<YMKPrimitiveData.ColorValues> colors) {
        if (this.view == null) {
            return;
        }
        for (int i = 0; i < DOT_IDS.length; i++) {
            View dot = this.view.findViewById(DOT_IDS[i]);
            if (dot == null) {
                continue;
            }
            if (i >= colors.size()) {
                dot.setVisibility(View.GONE);
                continue;
            }
            dot.setVisibility(View.VISIBLE);
            dot.setAlpha(this.alpha);
            if (dot instanceof ImageView && this.normalDrawable != null) {
                Drawable picture = this.normalDrawable;
                ((ImageView) dot).setImageDrawable(picture.getConstantState() != null ? picture.getConstantState().newDrawable().mutate() : picture);
                ((ImageView) dot).setColorFilter(colors.get(i).getColor(), PorterDuff.Mode.MULTIPLY);
            } else {
                dot.setBackgroundColor(colors.get(i).getColor());
            }
        }
    }

    // Shows which dot is the picked colour.
    public void setSelectedIndex(int index) {
        forEachDot((dot, i) -> dot.setSelected(i == index));
    }

    // Draws the dot at the index as the one under the finger.
    public void highlight(int index) {
        forEachDot((dot, i) -> dot.setActivated(i == index));
    }

    // Draws the dots again, say after the row was selected.
    public void refresh() {
        forEachDot((dot, i) -> dot.invalidate());
    }

    private interface DotAction {
        void run(View dot, int index);
    }

    private void forEachDot(DotAction action) {
        if (this.view == null) {
            return;
        }
        for (int i = 0; i < DOT_IDS.length; i++) {
            View dot = this.view.findViewById(DOT_IDS[i]);
            if (dot != null) {
                action.run(dot, i);
            }
        }
    }

    /** Told when a dot is tapped: its index, and whether it came from a drag. */
    public interface ColorChooserListener {
        void onColorSelected(int colorIndex, boolean fromTouch);
    }

    // The shine dot picture, for rows that show a glossy colour.
    public Drawable getShineDrawable() {
        return this.shineDrawable;
    }

    public static final class Builder {
        private final View view;
        private List<YMKPrimitiveData.ColorValues> colors = Collections.emptyList();
        private List<YMKPrimitiveData.ColorValues> extraColors = Collections.emptyList();
        private Drawable normalDrawable;
        private Drawable shineDrawable;
        private float alpha = 1f;
        private ColorChooserListener listener;

        public Builder(@Nullable View view) {
            this.view = view;
        }

        public Builder setColors(List<YMKPrimitiveData.ColorValues> colors) {
            this.colors = new ArrayList<>(colors);
            return this;
        }

        public Builder setExtraColors(List<YMKPrimitiveData.ColorValues> extraColors) {
            this.extraColors = new ArrayList<>(extraColors);
            return this;
        }

        public Builder setNormalDrawable(Drawable drawable) {
            this.normalDrawable = drawable;
            return this;
        }

        public Builder setListener(ColorChooserListener listener) {
            this.listener = listener;
            return this;
        }

        // How opaque the dots are drawn, 0 to 1.
        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setShineDrawable(Drawable drawable) {
            this.shineDrawable = drawable;
            return this;
        }

        // The dots are found by their usual ids in the given view.
        public Builder useDefaultLayout() {
            return this;
        }

        // Null without a view to show the dots in.
        public ColorChooser build() {
            return this.view == null ? null : new ColorChooser(this);
        }
    }
}
