package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * The makeup menu's row: the looks, the feature groups (each opening its features in the row)
 * and the room after them.
 */
public class MakeupMenuAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    public MakeupMenuAdapter(List<? extends AbstractFlexibleItem> items, Object listener) {
        super((List<AbstractFlexibleItem>) items, listener);
    }
}
