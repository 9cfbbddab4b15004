/*
 * Eyebrow pattern list. loadItems builds a PatternInfo for each eyebrow pattern guid that resolves
 * to a supported pattern. getView shows each entry as a PatternPanel with its thumbnail and new
 * badge.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * パターンのリスト
 */
class LiveEyebrowPatternAdapter extends BasePatternAdapter {

    public LiveEyebrowPatternAdapter(Activity activity) {
        super(activity, BeautyMode.EYE_BROW);
    }

    enum ViewType {
        ORIGINAL,
        PATTERN
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports PATTERN, so each row that getView builds is a PatternPanel.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final int viewType = getItemViewType(position);
        BasePanel panel = null;

        if (view != null) {
            panel = (BasePanel) view;
        } else {
            if (viewType == ViewType.ORIGINAL.ordinal()) {
                panel = new OriginalPanel(context);
            }
            else {
                panel = new PatternPanel(context);
            }
        }

        panel.setTag(position);
        panel.bindThumbnail(imageLoader, getPattern(position).name);
        panel.setNewIconVisible(getPattern(position).isNew);

        return panel;
    }

    /**
     * Does not call the base loading. Each guid for the mode is looked up, and guids with no
     * pattern, or whose pattern's support mode is not supported, are skipped while the order is
     * kept. For guids a, b, c where b finds no pattern, the items are a and c at positions 0 and
     * 1.
     */
    @Override
    protected void loadItems() {
        final List<String> pattern = getPatternGuids(beautyMode);

        for (int i = 0; i < pattern.size(); i++) {
            final YMKPrimitiveData.Pattern setting = PanelDataCenter.findPattern(pattern.get(i));

            if (setting == null) {
                continue;
            }

            if (!setting.getSupportMode().isSupported()) {
                continue;
            }

            items.add(new BasePanel.PatternInfo(setting));
        }
    }

    private static class OriginalPanel extends BasePanel {

        public OriginalPanel(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_eyebrow_original_pattern;
        }
    }

    /**
     * Uses the same layout as the BasePanel default.
     */
    private static class PatternPanel extends BasePanel {

        public PatternPanel(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_pattern;
        }

    }
}
