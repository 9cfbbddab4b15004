// Stand-in for the outside library widget (shared views): a text view that shrinks its text to fit; here a plain text view.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
