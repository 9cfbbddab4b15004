/*
 * List of contact-lens patterns whose first entry is a fixed none pattern. loadItems puts
 * NULL_PATTERN at index 0 before the base loads the rest. getItemViewType reports position 0 as
 * NULL and every other position as PATTERN. For new rows, getView builds a NullPanel or a
 * PatternPanel, each with its own layout, then binds the thumbnail and the new badge from the
 * PatternInfo at that position.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * レンズの模様のリスト
 */
public class LiveEyeContactPatternAdapter extends BasePatternAdapter {

    public LiveEyeContactPatternAdapter(Activity parent, BeautyMode beautyMode) {
        super(parent, beautyMode);
    }

    enum ViewType {
        NULL,
        PATTERN
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewType.NULL.ordinal() : ViewType.PATTERN.ordinal();
    }

    @Override
    protected void loadItems() {
        // Added before super.loadItems so that it lands at index 0, the position getItemViewType
        // treats as NULL.
        items.add(NullPanel.NULL_PATTERN);
        super.loadItems();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final int viewType = getItemViewType(position);
        BasePanel panel = null;

        // A recycled view is reused without checking its type; the list hands back views according
        // to getItemViewType, so the panel matches its position's type.
        if (view != null) {
            panel = (BasePanel) view;
        } else {
            if (viewType == ViewType.NULL.ordinal()) {
                panel = new NullPanel(context);
            }
            else {
                panel = new PatternPanel(context);
            }
        }

        // The tag holds the position this panel was last bound to.
        panel.setTag(position);
        panel.bindThumbnail(imageLoader, getPattern(position).name);
        panel.setNewIconVisible(getPattern(position).isNew);

        return panel;
    }

    private static class NullPanel extends BasePanel {

        /**
         * One shared PatternInfo built from Pattern.NONE and used for the first row of every
         * instance of this adapter.
         */
        public static final PatternInfo NULL_PATTERN = new PatternInfo(YMKPrimitiveData.Pattern.NONE);

        public NullPanel(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_eye_contact_null_pattern;
        }
    }

    private static class PatternPanel extends BasePanel {

        public PatternPanel(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_eye_contact_pattern;
        }
    }
}
