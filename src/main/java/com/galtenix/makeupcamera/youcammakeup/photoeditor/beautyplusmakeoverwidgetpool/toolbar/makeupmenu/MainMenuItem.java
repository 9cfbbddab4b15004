package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.MakeupMode;

/**
 * A top-level button of the makeup menu: the looks, or a promotion of another app.
 */
public class MainMenuItem extends MenuItem {
    private final MakeupMode makeupMode;

    public MainMenuItem(int iconResId, int titleResId, View.OnClickListener clickListener, MakeupMode makeupMode) {
        super(iconResId, titleResId, clickListener);
        this.makeupMode = makeupMode;
    }

    // A promotion opens another app; it belongs to no makeup mode.
    public MainMenuItem(int iconResId, int titleResId, View.OnClickListener clickListener, boolean promotion) {
        this(iconResId, titleResId, clickListener, MakeupMode.UNDEFINED);
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_makeup_menu_main;
    }
}
