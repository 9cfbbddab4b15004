// Stand-in for the outside library w (the maker's widget library): a round swatch filled with one colour.
package w;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class RoundedColorView extends View {
    private final GradientDrawable shape = new GradientDrawable();

    public RoundedColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
    }

    public void setColor(int color) {
        shape.setColor(color);
    }
}
