/*
 * Gives debug screens one helper that replaces their whole content with a padded, selectable text
 * in a vertical scroll.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.widget.ScrollView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;

/**
 * Base of the test settings' read-only debug screens: one scrollable text.
 */
public abstract class TestInfoActivity extends BaseFragmentActivity {
    protected void showText(CharSequence text) {
        TextView view = new TextView(this);
        // Padding is in pixels, so it looks smaller on denser screens.
        view.setPadding(32, 32, 32, 32);
        view.setTextIsSelectable(true);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
