// Stand-in for the outside library widget (shared views): the app's web view; here the platform one.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PfWebView extends WebView {

    public PfWebView(Context context) {
        super(context);
    }

    public PfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
