package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.view.View;

import com.pf.common.utility.ClickDebouncer;

/**
 * Wraps a button's click listener so that a tap following the one it let through too closely is
 * dropped, and a double tap doesn't run the action twice.
 */
final class ClickWrapper {
    private ClickWrapper() {
    }

    static View.OnClickListener wrap(View.OnClickListener listener) {
        return new ClickDebouncer().wrap(listener);
    }
}
