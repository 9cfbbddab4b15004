// Stand-in for the outside library w (the maker's widget library): a layout with a rounded background of one colour.
package w;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedColorLayout extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public RoundedColorLayout(Context context) {
        this(context, null);
    }

    public RoundedColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setColor(int color) {
        background.setColor(color);
    }
}
