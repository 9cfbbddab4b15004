package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * The "new" marks of the menu's items (views with the id makeupMenuNewIcon): a tap on an item
 * takes its mark off; leaving the looks takes them all off.
 */
public class NewIconCtrl {
    private final View root;

    public NewIconCtrl(View root) {
        this.root = root;
    }

    public void onItemClicked(View item) {
        if (item != null) {
            hide(item);
        }
    }

    public void clearIcons() {
        hide(root);
    }

    private static void hide(View view) {
        if (view.getId() == R.id.makeupMenuNewIcon) {
            view.setVisibility(View.GONE);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hide(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
