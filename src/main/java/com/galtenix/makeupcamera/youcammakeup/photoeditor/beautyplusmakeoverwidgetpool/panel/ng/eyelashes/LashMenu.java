package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * One tab of the eyelashes panel: the items of its SKU unit in a list, none first. A tap chooses
 * the item for the unit and has the panel put it on the photo as a kept step.
 */
abstract class LashMenu {
    final EyelashesPanel panel;
    final RecyclerView recyclerView;
    private final SkuUnit2 skuUnit;
    private PaletteAdapterBase<BaseItemAdapter.PaletteItem, ?> adapter;
    // The user chose in this menu since the panel opened.
    private boolean active;
    // The menu's items were loaded again and differ from what the panel opened with.
    private boolean changed;
    private boolean busy;

    LashMenu(EyelashesPanel panel, View root, int listId, ItemSubType subType) {
        this.panel = panel;
        this.recyclerView = root.findViewById(listId);
        // The tab lists the items of each SKU of its sub type; a tapped one makes its SKU the unit's.
        this.skuUnit = new SkuUnit2.SkuControllerBuilder(panel).setItemSubTypes(subType).enableSeries().build();
    }

    abstract PaletteAdapterBase<BaseItemAdapter.PaletteItem, ?> createAdapter(List<SkuUnit2.SkuItem2> items);

    final SkuUnit2 getSkuUnit() {
        return skuUnit;
    }

    /**
     * Shows the unit's items with its chosen one; apply puts that on the photo first, activate
     * marks the menu as the one the user works in.
     */
    final void updateMenu(boolean apply, boolean activate, boolean reload, boolean scroll, final Callback callback) {
        int before = adapter != null ? adapter.getItemCount() : -1;
        adapter = createAdapter(skuUnit.getPalettes());
        bindTaps();
        recyclerView.setAdapter(adapter);
        changed |= reload && before != -1 && before != adapter.getItemCount();
        if (activate) {
            active = true;
        }
        goToItem(skuUnit.getSelectedItem());
        if (scroll) {
            ItemScroller.scrollToPosition(recyclerView, adapter.getSelectedPosition());
        }
        if (apply && hasSelection()) {
            panel.applyPatternSku(skuUnit, false, false, callback);
        } else {
            callback.onFinished();
        }
    }

    private void bindTaps() {
        ItemHolderBase.DeleteListener tap = holder -> {
            if (adapter.getSelectedPosition() != holder.getItemPosition()) {
                selectPosition(holder.getItemPosition(), true, Callback.NONE);
            }
            return true;
        };
        for (int type = 0; type < 2; type++) {
            adapter.setTriggerListener(type, tap);
        }
    }

    // Chooses the row (0 is none) for the unit; apply puts it on the photo as a kept step.
    final void selectPosition(int position, boolean apply, final Callback callback) {
        if (adapter == null) {
            callback.onFinished();
            return;
        }
        adapter.setSelectedPosition(position);
        if (adapter.isNoneItem(position)) {
            skuUnit.clearPalette();
        } else {
            skuUnit.setPalette(adapter.getItemObject(position).getSkuItem());
        }
        active = true;
        if (!apply) {
            callback.onFinished();
            return;
        }
        busy = true;
        panel.applyPatternSku(skuUnit, true, true, () -> {
            busy = false;
            callback.onFinished();
        });
    }

    final boolean isActive() {
        return active;
    }

    final void setActive(boolean active) {
        this.active = active;
    }

    // A real item (not none) is chosen in the list.
    final boolean hasSelection() {
        return adapter != null && adapter.getSelectedPosition() > 0 && !skuUnit.isNothingSelected();
    }

    final boolean isSelected() {
        return active && hasSelection();
    }

    final boolean hasChanged() {
        return changed;
    }

    final boolean isBusy() {
        return busy;
    }

    final void updateSeekBar() {
        panel.refreshIntensity(skuUnit, true);
        panel.refreshPreview();
    }

    final SkuUnit2.PatternSku getSelectedPattern() {
        return skuUnit.getSelectedPattern();
    }

    final SkuUnit2.SkuItem2 getSelectedItem() {
        return skuUnit.getSelectedItem();
    }

    final void selectPattern(SkuUnit2.PatternSku pattern) {
        skuUnit.setPattern(pattern);
    }

    final void selectItem(SkuUnit2.SkuItem2 item) {
        skuUnit.setPalette(item);
        goToItem(item);
    }

    // Shows the item's row as the chosen one (none when the list lacks it).
    final void goToItem(SkuUnit2.SkuItem2 item) {
        if (adapter == null) {
            return;
        }
        int position = 0;
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if (adapter.getItemObject(i).getSkuItem().getGuid().equals(item.getGuid())) {
                position = i;
            }
        }
        adapter.setSelectedPosition(position);
        ItemScroller.scrollToPosition(recyclerView, position);
    }

    // The first pattern of the unit's SKU; the default pattern when it has none.
    final SkuUnit2.PatternSku getDefaultPattern() {
        List<SkuUnit2.PatternSku> patterns = skuUnit.getPatterns();
        return patterns.isEmpty() ? SkuUnit2.PatternSku.DEFAULT : patterns.get(0);
    }

    // The panel opened afresh: nothing chosen or changed yet.
    final void reset() {
        active = false;
        changed = false;
    }

    // None is chosen, nothing is applied.
    final void clear() {
        skuUnit.clearPalette();
        goToItem(SkuUnit2.SkuItem2.EMPTY);
    }

    final void refresh() {
        updateMenu(false, false, true, false, Callback.NONE);
    }

    // The user's last choice comes back.
    final void restore() {
        skuUnit.restorePickedItem();
        goToItem(skuUnit.getSelectedItem());
    }

    final void finish() {
        skuUnit.finish();
    }

    // An undo or redo brought another step back: the menu shows its item.
    final void restoreSession(SessionState state, final Callback callback) {
        panel.addDisposable(skuUnit.restore(state).subscribe(() -> {
            goToItem(skuUnit.getSelectedItem());
            callback.onFinished();
        }, RxSchedulers.ERROR_LOGGER));
    }

    // The stored colours of the palette (none for no palette).
    static ListenableFuture<List<YMKPrimitiveData.ColorValues>> loadColors(YMKPrimitiveData.PrimitiveColorPalette palette) {
        return Futures.immediateFuture(PanelDataCenter.getPaletteColors(palette));
    }

    /**
     * Hears the loaded colours; the busy session it was given closes when it is done.
     */
    abstract static class ColorsCallback extends ResultCallback<Object> {
        private final BusySession busySession;

        ColorsCallback(BusySession busySession) {
            this.busySession = busySession;
        }

        @Override
        public void onComplete() {
            busySession.close();
        }
    }

    interface FinishCallback {
        FinishCallback NONE = () -> {
        };

        void onFinished();
    }

    interface ApplyCallback extends FinishCallback {
        ApplyCallback NONE = () -> {
        };
    }

    interface Callback extends ApplyCallback {
        Callback NONE = () -> {
        };
    }
}
