// Stand-in for the outside library w (the maker's widget library): an image whose tint follows its state.
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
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
}
