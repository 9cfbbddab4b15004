package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

/**
 * A feature of a group of the makeup menu (lipstick in the mouth group...): a tap opens its room.
 * It shows in the row while its group is open.
 */
public class SubItem extends MenuItem {
    private final BeautyMode beautyMode;
    private final ItemSubType itemSubType;

    public SubItem(int iconResId, int titleResId, View.OnClickListener clickListener, BeautyMode beautyMode, MakeupMenuGroup group) {
        this(iconResId, titleResId, clickListener, beautyMode, group, ItemSubType.NONE);
    }

    public SubItem(int iconResId, int titleResId, View.OnClickListener clickListener, BeautyMode beautyMode, MakeupMenuGroup group, ItemSubType itemSubType) {
        super(iconResId, titleResId, clickListener);
        this.beautyMode = beautyMode;
        this.itemSubType = itemSubType;
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public ItemSubType getItemSubType() {
        return itemSubType;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_makeup_menu_sub;
    }
}
