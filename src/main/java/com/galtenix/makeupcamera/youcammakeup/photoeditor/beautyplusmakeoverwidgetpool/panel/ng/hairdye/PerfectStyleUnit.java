package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-colour hair styles of a multi-colour SKU: one row per two-colour item. Tapping a style
 * chooses it; tapping the chosen one again, while the SKU lets its styles be edited, moves to its
 * other colour for the colour picker.
 */
final class PerfectStyleUnit {

    interface OnStyleListener {
        void onStyle(PerfectStyle style);
    }

    interface OnColorIndexListener {
        void onColorIndex(int index);
    }

    static final class PerfectStyle {
        static final PerfectStyle NONE = new PerfectStyle(SkuUnit2.SkuItem2.NONE);

        private final SkuUnit2.SkuItem2 skuItem;
        private List<YMKPrimitiveData.ColorValues> colors;

        PerfectStyle(SkuUnit2.SkuItem2 skuItem) {
            this.skuItem = skuItem;
            this.colors = new ArrayList<>(skuItem.getColors());
        }

        SkuUnit2.SkuItem2 getSkuItem() {
            return skuItem;
        }

        List<YMKPrimitiveData.ColorValues> getColors() {
            return colors;
        }
    }

    private final RecyclerView list;
    private final HairDyePaletteAdapter adapter;
    private final List<PerfectStyle> styles = new ArrayList<>();
    private PerfectStyle current = PerfectStyle.NONE;
    private int colorIndex;
    private boolean editable = true;
    private OnStyleListener colorChangeListener;
    private OnStyleListener styleChangeListener;
    private OnColorIndexListener colorIndexListener;

    PerfectStyleUnit(Fragment panel, View root) {
        this.list = root.findViewById(R.id.perfectStyleGridView);
        this.adapter = new HairDyePaletteAdapter(panel.getActivity());
        this.list.setAdapter(adapter);
        final ItemHolderBase.DeleteListener onTap = holder -> {
            onStyleTapped(holder.getItemPosition());
            return true;
        };
        adapter.setOnTriggerListener(HairDyePaletteAdapter.ViewType.NONE.ordinal(), onTap);
        adapter.setOnTriggerListener(HairDyePaletteAdapter.ViewType.COLOR.ordinal(), onTap);
    }

    private void onStyleTapped(int position) {
        PerfectStyle style = styles.get(position);
        if (style == current) {
            if (editable && current.getColors().size() > 1) {
                // The tapped style stays; the picker moves to its next colour.
                colorIndex = (colorIndex + 1) % current.getColors().size();
                if (colorIndexListener != null) {
                    colorIndexListener.onColorIndex(colorIndex);
                }
            }
            return;
        }
        current = style;
        colorIndex = 0;
        if (styleChangeListener != null) {
            styleChangeListener.onStyle(style);
        }
    }

    void setOnColorChangeListener(OnStyleListener listener) {
        this.colorChangeListener = listener;
    }

    void setOnColorIndexChangeListener(OnColorIndexListener listener) {
        this.colorIndexListener = listener;
    }

    void setOnStyleChangeListener(OnStyleListener listener) {
        this.styleChangeListener = listener;
    }

    void hide() {
        list.setVisibility(View.GONE);
    }

    // Lists the styles of the loaded items, then shows them.
    void loadStyles(List<SkuUnit2.SkuItem2> items, Runnable onLoaded) {
        styles.clear();
        for (SkuUnit2.SkuItem2 item : items) {
            styles.add(new PerfectStyle(item));
        }
        adapter.setSkuItems(items);
        list.setVisibility(View.VISIBLE);
        for (PerfectStyle style : styles) {
            if (colorChangeListener != null && current != PerfectStyle.NONE && style.getSkuItem() == current.getSkuItem()) {
                // The chosen style came back with the reloaded items: it goes on anew.
                current = style;
                colorChangeListener.onStyle(style);
            }
        }
        onLoaded.run();
    }

    void setEditable(boolean editable) {
        this.editable = editable;
    }

    // Back to the first style (the none row when there is one).
    void reset() {
        current = styles.isEmpty() ? PerfectStyle.NONE : styles.get(0);
        colorIndex = 0;
        adapter.setSelectedPosition(styles.isEmpty() ? -1 : 0);
    }

    // Chooses the style of the item, as the photo's edit has it.
    void select(SkuUnit2.SkuItem2 item, boolean fromPanel) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).getSkuItem() == item) {
                current = styles.get(i);
                adapter.setSelectedPosition(i);
                return;
            }
        }
        reset();
    }

    // The chosen style in the colours the user picked for it.
    void setColors(List<YMKPrimitiveData.ColorValues> colors) {
        current.colors = new ArrayList<>(colors);
        adapter.refreshAll();
    }

    PerfectStyle getCurrentStyle() {
        return current;
    }
}
