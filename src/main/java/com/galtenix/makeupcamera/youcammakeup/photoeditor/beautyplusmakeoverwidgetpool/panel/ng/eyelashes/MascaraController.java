/*
 * Runs the mascara palette list inside the eyelashes panel: it loads palette items asynchronously,
 * rebuilds its adapter from them and turns row taps into selection changes and effect updates on
 * the eyelashes unit. A load goes through loadFuture, then setPaletteAdapter swaps in a new
 * adapter and rebinds tap handlers, then showPaletteItem or resetSelection sets the highlighted
 * row, and finally selectColor or selectPalette apply the choice. isNoneSelected treats adapter
 * position 0 as the none row, and -1 means no row is selected. On the success paths the
 * FinishListener passed in is handed along until one step calls onFinished.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.AbstractPanelMenu;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.concurrent.FutureHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

class MascaraController extends BlushPanel
{

    /**
     * Starts as an empty adapter from the constructor and is replaced by a new instance each time
     * palette data arrives in setPaletteAdapter, so getPaletteAdapter returns whichever adapter is
     * current at the moment of the call.
     */
    private MascaraPaletteAdapter paletteAdapter;

    public MascaraPaletteAdapter getPaletteAdapter()
    {
        return paletteAdapter;
    }

    /**
     * Syncs the SKU panel and selection with the eyelashes unit, then reloads the palette and
     * reports to the SkuUnit2 listener through onComplete once the reload finishes.
     */
    @Override
    protected void prepareMenu(final boolean needPaletteChanged, final SkuUnit2.Listener listener)
    {
        if (needPaletteChanged) {
            panel().setBusy(false);
        }

        panel().getSkuPanel().setSelection(eyelashesUnit().getSelectedSku().getId());
        panel().resetSelection();

        // Adapts the SkuUnit2 listener to the FinishListener that reloadPalette expects.
        Callback finishCallback = new Callback()
        {
            @Override
            public void onFinished()
            {
                listener.onComplete();
            }
        };

        // With a SKU chosen in SKU mode, an invalid current pattern falls back to the default
        // palette, and the reload always re-highlights the current item. Otherwise both the
        // default-colour and change-selection flags follow needPaletteChanged.
        if (panel().isSkuMode() && hasSkuSelection()) {
            SkuUnit2.PatternSku pattern = panel().getCurrentPattern();
            if ( ! pattern.isValid()) {
                pattern = getDefaultPalette();
            }
            setPattern(pattern);
            reloadPalette(needPaletteChanged, true, true, finishCallback);
        }
        else {
            reloadPalette(needPaletteChanged, needPaletteChanged, true, finishCallback);
        }
    }

    /**
     * Only position 0 counts as none; a position of -1, meaning nothing is selected, returns
     * false.
     */
    @Override
    protected boolean isNoneSelected()
    {
        return paletteAdapter.getSelectedPosition() == 0;
    }

    /**
     * Gives paletteAdapter an empty list so the getters and isNoneSelected have an adapter before
     * the first load completes.
     */
    MascaraController(EyelashesPanel panel, View root)
    {
        super(panel, root, R.id.mascaraContainer, ItemSubType.MASCARA, true);

        this.paletteAdapter = new MascaraPaletteAdapter(panel.getActivity(), Collections.<SkuUnit2.SkuItem2>emptyList());
    }

    /**
     * firstColorByDefault applies a colour after loading, changeSelectedPalette re-highlights the
     * current item, and shouldChangeVideo is passed to selectColor as its changePalette flag.
     */
    public final void reloadPalette(
            final boolean firstColorByDefault,
            final boolean changeSelectedPalette,
            final boolean shouldChangeVideo,
            final FinishListener listener)
    {
        FutureHelper.addCallback(loadFuture(),
                new ResultSubscriber<List<SkuUnit2.SkuItem2>>(panel().busyIndicator(0L, 0)) {
            @Override
            public void onSuccess(final List<SkuUnit2.SkuItem2> result) {
                setPaletteAdapter(panel().getActivity(), result);

                final SkuUnit2.SkuItem2 item = getCurrentItem();

                // When the selection is not re-highlighted, single mode jumps back to row 0 while
                // other modes only redraw the rows.
                if (changeSelectedPalette) {
                    showPaletteItem(item);
                }
                else {
                    if (panel().isSingleMode()) {
                        resetSelection();
                    }
                    else {
                        notifyAdapterChanged();
                    }
                }

                // Example: with firstColorByDefault true and row 3 selected, selectColor applies
                // that row; with row 0 selected, selectPalette(0) applies only outside single
                // mode; with firstColorByDefault false the listener finishes at once.
                if (firstColorByDefault && hasSelection()) {
                    selectColor((AbstractPanelMenu.SelectableItem) paletteAdapter.getSelectedItem(), shouldChangeVideo, listener);
                }
                else if (firstColorByDefault && isNoneSelected()) {
                    selectPalette(0, panel().isSingleMode() == false, listener);
                }
                else {
                    listener.onFinished();
                }
            }
        });
    }

    /**
     * Records the SKU id before the state is loaded so applyState can tell whether loading
     * switched to another SKU; if the load fails, the listener is finished without touching the
     * list.
     */
    final void loadState(final SessionState state, final FinishListener listener)
    {
        final String oldSkuId = eyelashesUnit().getSelectedSku().getId();
        panel().subscribe(
                eyelashesUnit().load(state).subscribe(() -> this.applyState(oldSkuId, state , listener),
                        throwable -> listener.onFinished()));
    }

    /**
     * The same SKU keeps the current adapter and only restores the highlight, while a different
     * SKU needs its palettes loaded again.
     */
    private void applyState(
            final String oldSkuId,
            final SessionState state,
            final FinishListener listener) throws Exception
    {
        final String newSkuId = eyelashesUnit().getSelectedSku().getId();

        if (newSkuId.equals(oldSkuId)) {
            restoreState(state, listener);
        }
        else {
            loadPaletteState(state, listener);
        }
    }

    /**
     * Neither branch applies an effect: no saved item selects row 0 with shouldApply false,
     * otherwise the current item is highlighted and the listener finishes.
     */
    private void restoreState(final SessionState state, final FinishListener listener)
    {
        if ( ! hasSavedItem(state)) {
            selectPalette(0, false, listener);
        }
        else {
            final SkuUnit2.SkuItem2 item = getCurrentItem();
            showPaletteItem(item);
            listener.onFinished();
        }
    }

    /**
     * Without a saved item the list is rebuilt and row 0 selected without applying; otherwise
     * reloadPalette rebuilds and re-highlights, and since firstColorByDefault is false it just
     * finishes.
     */
    private void loadPaletteState(
            final SessionState state, final FinishListener listener)
    {
        if ( ! hasSavedItem(state)) {
            FutureHelper.addCallback(
                    loadFuture(),
                    new ResultSubscriber<List<SkuUnit2.SkuItem2>>(panel().busyIndicator(0L, 0)) {
                        @Override
                        public void onSuccess(final List<SkuUnit2.SkuItem2> result) {
                            setPaletteAdapter(panel().getActivity(), result);
                            selectPalette(0, false, listener);
                        }
                    });
        }
        else {
            reloadPalette(false, true, false, listener);
        }
    }

    /**
     * Tap handlers are bound to the new adapter before it is handed to the palettes and the
     * recycler view, so its rows carry the handlers from the moment they are shown.
     */
    private void setPaletteAdapter(final Activity activity, final List<SkuUnit2.SkuItem2> result)
    {
        paletteAdapter = new MascaraPaletteAdapter(activity, result);
        bindTriggers();
        getPalettes().bindAdapter(paletteAdapter, ItemSubType.MASCARA);
        recyclerView.setAdapter(paletteAdapter);
    }

    /**
     * Handlers are keyed by view-type ordinal; both ignore a tap on the row that is already
     * selected and return true.
     */
    private void bindTriggers()
    {
        paletteAdapter.setTriggerListener(MascaraPaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener()
        {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder)
            {
                if (paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    EyelashesPanel.onPaletteClicked();
                    // The none row goes through selectPalette with shouldApply true.
                    selectPalette(holder.getItemPosition(), true, Callback.EMPTY);
                }
                return true;
            }
        });
        paletteAdapter.setTriggerListener(MascaraPaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener()
        {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder)
            {
                if (paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    EyelashesPanel.onPaletteClicked();
                    // The position is set first because selectColor reads the selected item and
                    // returns early when the position is -1.
                    paletteAdapter.setSelectedPosition(holder.getItemPosition());
                    panel().setBusy(false);
                    selectColor((AbstractPanelMenu.SelectableItem) paletteAdapter.getSelectedItem(), false, Callback.EMPTY);
                }
                return true;
            }
        });
    }

    /**
     * changePalette ends up as the shouldApply flag of the private changePalette method.
     */
    private void selectColor(
            final AbstractPanelMenu.SelectableItem item,
            final boolean changePalette,
            final FinishListener listener)
    {
        if (paletteAdapter.getSelectedPosition() == -1) {
            listener.onFinished();
            return;
        }

        // A missing SKU or an invalid current pattern clears the panel pattern before the colour
        // is applied.
        if ( ! hasSkuSelection() || ! panel().getCurrentPattern().isValid()) {
            panel().clearPattern();
        }

        final SkuUnit2.SkuItem2 skuItem = item.getSkuItem();
        // The cast assumes each SKU item's palette is a YMKPrimitiveData.Palette.
        final YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) skuItem.getPalette();

        FutureHelper.addCallback(
                colorValues(palette),
                new ResultSubscriber<List<YMKPrimitiveData.Color>>(panel().busyIndicator(0L, 0)) {
                    @Override
                    public void onSuccess(final List<YMKPrimitiveData.Color> result) {
                        // No colour values means nothing is applied and the listener simply
                        // finishes.
                        if (CollectionUtils.isEmpty(result)) {
                            listener.onFinished();
                            return;
                        }

                        // Picking the palette whose id matches the panel's selected colour id
                        // clears the panel selection instead of applying it again.
                        if (palette.getId().equals(panel().getSelectedColorId())) {
                            panel().clearSelection();
                            listener.onFinished();
                            return;
                        }

                        changeSelection(skuItem);

                        // With a SKU selected and the panel not animating, switchPalette waits for
                        // the panel listener, which behaves the same on completion and on error;
                        // while animating it runs immediately.
                        if (hasSkuSelection()) {
                            if ( ! panel().isAnimating()) {
                                panel().setListener(new SkuUnit2.Listener()
                                {
                                    @Override
                                    public void onComplete()
                                    {
                                        switchPalette(skuItem, changePalette, listener);
                                    }
                                    @Override
                                    public void onError()
                                    {
                                        switchPalette(skuItem, changePalette, listener);
                                    }
                                });
                            }
                            else {
                                switchPalette(skuItem, changePalette, listener);
                            }
                        }
                        else {
                            // Without a SKU the currently selected pattern is applied directly,
                            // skipping the panel pattern reset done in switchPalette.
                            final SkuUnit2.PatternSku pattern = getSelectedPattern();
                            changePalette(pattern, skuItem, changePalette, listener);
                        }
                    }
                });
    }

    /**
     * The pattern is read only after a possible resetPalette, so an unready selection yields the
     * reset pattern.
     */
    private void switchPalette(
            final SkuUnit2.SkuItem2 item,
            final boolean shouldApply, final FinishListener listener)
    {
        if ( ! panel().isSelectionReady()) {
            panel().resetPalette();
        }

        final SkuUnit2.PatternSku pattern = panel().getPattern();
        panel().setSelectedItem(item);
        changePalette(pattern, item, shouldApply, listener);
    }

    /**
     * shouldApply only reaches updateUnit; applyEffect runs in every case and finishes the
     * listener.
     */
    private void changePalette(
            final SkuUnit2.PatternSku pattern,
            final SkuUnit2.SkuItem2 item,
            final boolean shouldApply, final FinishListener listener)
    {
        setPattern(pattern);

        Object beautyMode = getBeautyMode();

        Log.print(
                "MascaraController",
                "MultiColorToolPanelMenu changePalette, BeautyMode = "
                        + ((beautyMode == null) ? "null" : beautyMode)
                        + " , palette = " + (item.getPaletteGuid() != null ? item.getPaletteGuid() : "null"));

        panel().updateUnit(eyelashesUnit(), shouldApply);
        panel().applyEffect(eyelashesUnit(), true, true, listener);
    }

    /**
     * Both SKU branches clear the pattern selection before applyPalette, deferring to the panel
     * listener when not animating; without a SKU the patterns are hidden instead.
     */
    void selectPalette(final int position, final boolean shouldApply, final FinishListener listener)
    {
        paletteAdapter.setSelectedPosition(position);

        if (hasSkuSelection()) {
            if ( ! panel().isAnimating()) {
                panel().setListener(new SkuUnit2.Listener()
                {
                    @Override
                    public void onComplete()
                    {
                        panel().clearPatternSelection();
                        applyPalette(shouldApply, listener);
                    }
                    @Override
                    public void onError()
                    {
                        panel().clearPatternSelection();
                        applyPalette(shouldApply, listener);
                    }
                });
            }
            else {
                panel().clearPatternSelection();
                applyPalette(shouldApply, listener);
            }
        }
        else {
            panel().hidePatterns();
            applyPalette(shouldApply, listener);
        }
    }

    /**
     * Pattern editing and the eyelashes session are ended and the panel refreshed before the
     * effect is applied, or before the listener finishes when shouldApply is false.
     */
    private void applyPalette(final boolean shouldApply, final FinishListener listener)
    {
        panel().endPattern();
        endSession();
        panel().refresh();
        if (shouldApply) {
            panel().applyEffect(eyelashesUnit(), true, true, listener);
        }
        else {
            listener.onFinished();
        }
    }

    void showPaletteItem(final SkuUnit2.SkuItem2 item)
    {
        // The NONE item maps to row 0 rather than to a search result.
        if (item == SkuUnit2.SkuItem2.NONE) {
            resetSelection();
            return;
        }

        // 找不到则用 0
        int palettePosition = paletteAdapter.findPosition(item);
        // Example: an item missing from a five-row list highlights row 0; with an empty list
        // nothing changes.
        if (palettePosition == -1) {
            if (paletteAdapter.getDataSize() == 0) {
                return;
            }
            palettePosition = 0;
        }

        // Without a recycler view the computed position is dropped and no row is highlighted.
        if (recyclerView != null) {
            paletteAdapter.setSelectedPosition(palettePosition);
            ItemScroller.scrollTo(recyclerView, palettePosition);
            panel().scrollToItem();
        }
    }

    final void toggleSelection()
    {
        // Example: a four-row list selects row 1 and a one-row list selects row 0; the selected
        // row's SKU item becomes the unit's selection.
        int position = (paletteAdapter.getDataSize() == 1) ? 0 : 1;
        paletteAdapter.setSelectedPosition(position);
        changeSelection(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
    }

    /**
     * Moves the highlight and scroll to row 0 without applying any effect.
     */
    final void resetSelection()
    {
        paletteAdapter.setSelectedPosition(0);
        ItemScroller.scrollTo(recyclerView, 0);
    }

    final void endSession()
    {
        eyelashesUnit().finishSession();
    }

    final boolean hasSelection()
    {
        // True for any position other than -1 and 0.
        return paletteAdapter.getSelectedPosition() != -1 && ! isNoneSelected();
    }

    final boolean isSingleItem()
    {
        return paletteAdapter.getDataSize() == 1;
    }

    public final void notifyAdapterChanged()
    {
        paletteAdapter.notifyItemsChanged();
    }

    /**
     * EMPTY is the no-op listener used by the tap handlers, where no caller waits for completion.
     */
    interface Callback extends FinishListener
    {
        Callback EMPTY = new Callback()
        {
            @Override
            public void onFinished() { }
        };
    }
}
