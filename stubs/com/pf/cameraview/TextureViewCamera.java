// Stand-in for the outside library com.pf.cameraview: the camera preview drawn on a TextureView.
package com.pf.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureViewCamera extends BaseCamera {

    public TextureViewCamera(Context context) {
        this(context, null);
    }

    public TextureViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new TextureView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraLiveViewEventsListener(CameraLiveViewEventsListener listener) {
        this.listener = listener;
    }
}
