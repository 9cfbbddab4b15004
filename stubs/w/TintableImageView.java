// Stand-in for the outside library w (the maker's widget library): an image whose tint follows its state.
package w;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn faded.
        setImageAlpha(enabled ? 255 : 102);
    }

    // The image is tinted with the list's colour for the view's current state.
    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        applyTint();
    }

    // Back to the image's own colours.
    public void resetTint() {
        tint = null;
        clearColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTint();
    }

    private void applyTint() {
        if (tint != null) {
            setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()));
        }
    }
}
