// Stand-in for the outside library com.pf.makeupcam: the view over the preview that marks where the camera focuses. It draws nothing.
package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FocusAreaView extends View {
    public FocusAreaView(Context context) {
        super(context);
    }

    public FocusAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
