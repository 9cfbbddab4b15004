/*
 * Runs the face art editing panel, where the user stacks patterns on the photo; a tap or a
 * template stops at three chosen rows. The rows, their selection and focus live in
 * FacePaintPatternAdapter. The chosen pattern names live in the edit data's PatternState.
 * saveState copies the adapter's selection into that state, and only a real change leads to
 * applyMakeup, which sends a styling request. Taps, long taps and delete taps reach the panel
 * through listeners set in setupAdapters. Undo, redo, templates and returning from the download
 * store each rebuild the adapter's selection, either from names or from shifted positions.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facepaint;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFacePaintStoreEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExtraDownloadActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.DialogUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import w.BarrierView;
import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;

public class FacePaintPanel extends EditingSessionPanel {

    private RecyclerView patternRecyclerView;
    private FacePaintPatternAdapter patternAdapter;
    private ColorPickerUnit moreButtonHelper;

    /**
     * A shared warning for a fourth pattern, shown by both togglePattern and applyPattern.
     */
    private final DialogUtils.WarningDialog maxPatternWarning =
            new DialogUtils.WarningDialog(R.string.face_tattoo_maximum_pattern_warning_message);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_ART;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_face_paint, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before it is bound and before initPatternList reads and selects
        // into it; the more button is set up at the end of initPatternList.
        patternRecyclerView = (RecyclerView) findView(R.id.patternRecyclerView);
        setupAdapters();
        bindAdapter();
        initPatternList();
    }

    @Override
    protected Completable prepare(final Template template) {
        // applyPattern runs only when the Completable is subscribed, on whatever thread the
        // subscriber uses; prepare itself does no work.
        return Completable.fromRunnable(() -> {
            applyPattern(template);
        });
    }

    /**
     * Adds the template's pattern to the current stack. A guid already among the chosen rows does
     * nothing. A template without a guid only makes sure the none row is focused when nothing is
     * stored, and never renders.
     */
    private void applyPattern(final Template template) {
        if (!TextUtils.isEmpty(template.getGuid())) {
            final List<String> names = patternAdapter.getPatternNames();
            if (names.contains(template.getGuid())) {
                return;
            }
            // names now holds the row names plus the rowless keys, so the subtraction counts only
            // chosen rows. For example, rows {A, B, C} and one key give 4 - 1 = 3, so the warning
            // shows and nothing is added.
            names.addAll(patternAdapter.getSelected());
            if (names.size() - patternAdapter.getSelected().size() >= 3) {
                showMaxPatternWarning();
            } else {
                // selectNames rebuilds both the rows and the rowless keys from names, so the guid
                // gets its row if the list has one, or becomes a key if its pattern type is YES.
                names.add(template.getGuid());
                selectNames(names);
                // Only a change to the stored names leads to a new render.
                if (saveState(patternAdapter.getPatternNames())) {
                    applyMakeup();
                }
            }
        } else {
            // Focuses the none row without rendering, so an empty stack shows as none.
            if (CollectionUtils.isEmpty(getMakeupState().getSelectedNames())) {
                selectPosition(0, false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rows may have been added or removed while the panel was away, for example in the
        // download store, so the selection is shifted onto the reloaded list.
        restoreSelection();
    }

    /**
     * Hides the activity's bottom bar. Only when that leaves the bar hidden does the adapter leave
     * delete mode and drop its focus. Does nothing when no edit activity is attached.
     */
    public void hidePanel() {
        final EditViewActivity activity = getEditView();
        if (activity == null) {
            return;
        }
        activity.hideBottomBar();
        if (!activity.isBottomBarVisible()) {
            patternAdapter.clearFocus();
        }
    }

    private void setupMoreButton() {
        moreButtonHelper = new ColorPickerUnit(findView(R.id.moreButtonView), getBeautyMode());
        // The click goes through the click binder's wrapper. It clears focus and delete mode
        // before leaving, and tags the store visit's source.
        moreButtonHelper.setOnClickListener(getClickBinder().wrap(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                patternAdapter.clearFocus();
                hidePanel();
                YMKFacePaintStoreEvent.setSource(YMKFacePaintStoreEvent.Source.FEATURE_ROOM);
                openDownloadStore();
            }
        }));
    }

    /**
     * Starts the download store on the face paint category; on return, onStart reloads the list
     * through restoreSelection.
     */
    private void openDownloadStore() {
        Intent intent = new Intent(getActivity(), ExtraDownloadActivity.class);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", 7420137L);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME",
                this.getString(R.string.beautifier_face_art));
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE",
                CategoryType.FACE_PAINT);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN",
                false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", false);
        DownloadUseUtils.setFaceArtSource(intent, true);
        startActivity(intent);
    }

    private void setupAdapters() {
        patternAdapter = new FacePaintPatternAdapter(this, patternRecyclerView);

        // A tap on the none row clears every selection and renders the empty stack. A tap on the
        // row already focused does nothing, so repeated taps don't render again.
        final ItemHolderBase.DeleteListener noneClickListener = new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(final ItemHolderBase.BaseViewHolder holder) {
                if (patternAdapter.getFocusPosition() != holder.getPosition()) {
                    reportApplyEvent();
                    selectPosition(holder.getPosition(), true);
                }
                return true;
            }
        };
        patternAdapter.setOnTriggerListener(FacePaintPatternAdapter.ViewType.NONE.ordinal(), noneClickListener);

        // In delete mode, a tap on a pattern only leaves delete mode via hidePanel. Otherwise it
        // toggles the row, and renders if the stored names changed.
        final ItemHolderBase.DeleteListener patternClickListener = new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(@NonNull final ItemHolderBase.BaseViewHolder holder) {
                final FacePaintPatternAdapter adapter = patternAdapter;
                if (adapter.isInEditMode()) {
                    hidePanel();
                    return true;
                }
                togglePattern(adapter, holder.getPosition());
                if (saveState(patternAdapter.getPatternNames())) {
                    applyMakeup();
                }
                return true;
            }
        };
        patternAdapter.setOnTriggerListener(FacePaintPatternAdapter.ViewType.PATTERN.ordinal(), patternClickListener);

        // A long press on a deletable row, outside delete mode, enters delete mode and covers the
        // screen with a barrier. Returning false leaves the press unhandled when the row can't be
        // deleted.
        final ItemHolderBase.DeleteListener patternLongClickListener = new ItemHolderBase.DeleteListener() {
            private final BarrierView.OnBarrierTouchListener barrierListener = new BarrierView.OnBarrierTouchListener() {
                @Override
                public boolean onBarrierTouch(final View v, final MotionEvent event, final boolean insideTargetRegion) {
                    // Touches on the list return false, which keeps the barrier up. A touch
                    // anywhere else closes delete mode, and by returning true it removes the
                    // barrier.
                    if (insideTargetRegion) {
                        return false;
                    }
                    hidePanel();
                    return true;
                }
            };

            @Override
            public boolean onTrigger(@NonNull final ItemHolderBase.BaseViewHolder holder) {
                final FacePaintPatternAdapter adapter = patternAdapter;
                if (!adapter.isInEditMode() && adapter.getItem(holder.getPosition()).isDeletable()) {
                    adapter.hideDetails();
                    showBarrier(patternRecyclerView, barrierListener);
                    return true;
                }
                return false;
            }
        };
        patternAdapter.setLongClickListener(FacePaintPatternAdapter.ViewType.PATTERN.ordinal(), patternLongClickListener);

        // The row's key is read first. The downloaded check then reports on the main thread, and
        // any error goes to the shared error consumer.
        final ItemHolderBase.DeleteListener deleteListener = new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(@NonNull final ItemHolderBase.BaseViewHolder holder) {
                final String key = patternAdapter.getItem(holder.getPosition()).getKey();

                // Check the SKU is downloaded or not.
                PanelDataCenter.isPatternDownloaded(key)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Boolean>) downloaded -> confirmDelete(key, downloaded), RxSchedulers.ERROR_CONSUMER);
                return true;
            }

            // A downloaded pattern asks for confirmation only while the activity is active;
            // otherwise, and for any pattern not downloaded, the delete starts at once.
            private void confirmDelete(final String key, final Boolean downloaded) throws Exception {
                // If the SKU is a downloaded material, ask if we need to confirm the delete.
                if (downloaded && ActivityUtils.isActive(getActivity())) {
                    (new AlertDialog.Builder(getActivity())).applyDefaultStyle().setMessage(R.string.beautifier_download_delete_warning).setPositiveButton(R.string.btn_yes, (dialog, which) -> onConfirm(key, dialog, which)).setNegativeButton(R.string.btn_no, null).show();
                } else {
                    deleteAndRefresh(key);
                }
            }

            private void onConfirm(final String key, final DialogInterface dialog, final int which) {
                deleteAndRefresh(key);
            }

            // hidePanel runs right after the delete is requested, before the database delete
            // reports back, and only while something is still chosen.
            private void deleteAndRefresh(final String key) {
                deleteFromDb(key);
                if (!patternAdapter.isSelectionEmpty()) {
                    hidePanel();
                }
            }

            // The result arrives on the main thread, where removeSelection fixes the selection
            // using the key's row index in the list before reloading.
            private void deleteFromDb(final String key) {
                PanelDataCenter.deletePattern(key, true).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) deleted -> removeSelection(key, deleted), RxSchedulers.ERROR_CONSUMER);
            }
            // Drops the deleted row from the selection and moves each chosen row after it up by
            // one. For example, chosen {2, 5, 7} with the key at row 5 gives {2, 6} and a render.
            // With the key at row 9, the selection stays {2, 5, 7} and nothing renders. A key with
            // no row (index -1) leaves the positions unchanged.
            private void removeSelection(final String key, final Boolean deleted) throws Exception {
                // Adjust the original selected positions
                final Set<Integer> selectedPositions = patternAdapter.getSelectedPositions();
                final Collection<Integer> copyOfPositions = new LinkedHashSet<>(selectedPositions);
                int index = patternAdapter.indexOfKey(key);
                final Set<Integer> adjustedPositions = new LinkedHashSet<>();
                boolean result = copyOfPositions.remove(index);
                for (int p : copyOfPositions) {
                    if (index >= 0 && p > index) {
                        adjustedPositions.add(p - 1);
                    } else {
                        adjustedPositions.add(p);
                    }
                }

                // Restore the adjusted positions and update the panel.
                patternAdapter.restoreSelectedPositions(adjustedPositions);
                // The reload drops the deleted row. Only removing a chosen row changes the stored
                // names, so only then is the stack saved and rendered.
                patternAdapter.loadPatterns();
                if (result) {
                    if (saveState(patternAdapter.getPatternNames())) {
                        applyMakeup();
                    }
                }
            }
        };
        patternAdapter.setDeleteListener(deleteListener);
    }

    /**
     * Clears both kinds of selection and focuses one row, which draws it as current without
     * choosing it. With apply set, it stores the now empty name list and renders. Callers pass the
     * none row.
     */
    private void selectPosition(final int position, final boolean apply) {
        patternAdapter.clearSelectedPositions();
        patternAdapter.clearSelection();
        patternAdapter.setFocusPosition(position);
        ItemScroller.scrollTo(patternRecyclerView, position);
        if (apply) {
            if (saveState(patternAdapter.getPatternNames())) {
                applyMakeup();
            }
        }
    }

    private void bindAdapter() {
        patternRecyclerView.setAdapter(patternAdapter);
    }

    /**
     * Keeps only stored names whose pattern still exists, selects them, and puts the Stylist in
     * face art mode. It then stores the filtered list, so names of removed patterns leave the
     * state. No render is requested here.
     */
    private void initPatternList() {
        final List<String> list = new ArrayList<>();
        for (String name : getMakeupState().getSelectedNames()) {
            if (PanelDataCenter.findPattern(name) != null) {
                list.add(name);
            }
        }
        selectNames(list);
        Stylist.getInstance().setPanelMode(BeautyMode.FACE_ART, false);
        saveState(list);
        setupMoreButton();
    }

    /**
     * Chosen rows and the none row exclude each other, so the none row is dropped first.
     * Deselecting always works; choosing a fourth row shows the warning instead. For example, with
     * {2, 5, 7} chosen, tapping 5 leaves {2, 7} and tapping 9 changes nothing. When no rows or
     * keys are left, the none row takes the focus.
     */
    private void togglePattern(@NonNull final FacePaintPatternAdapter adapter, final int position) {
        boolean wasSelected = adapter.isPositionSelected(position);
        if (adapter.isPositionSelected(0)) {
            adapter.deselectPosition(0);
        }
        if (wasSelected) {
            reportApplyEvent();
            adapter.deselectPosition(position);
        } else {
            if (adapter.getSelectedCount() >= 3) {
                showMaxPatternWarning();
            } else {
                reportApplyEvent();
                adapter.addPosition(position);
            }
        }
        if (adapter.getSelectedPositions().isEmpty() && adapter.getSelected().isEmpty()) {
            adapter.setFocusPosition(0);
        }
    }

    /**
     * Rebuilds the selection from names. A name with a row is chosen by position, and the last one
     * chosen becomes the focus. A name without a row is kept as a key only when its pattern exists
     * and its type is YES. Names with neither are dropped.
     */
    private void selectNames(final Iterable<String> names) {
        patternAdapter.clearSelectedPositions();
        patternAdapter.clearSelection();
        int index = -1;
        for (String name : names) {
            index = patternAdapter.indexOfKey(name);
            patternAdapter.addPosition(index);
            if (index < 0) {
                final YMKPrimitiveData.PrimitivePattern data = PanelDataCenter.findPattern(name);
                if (data != null) {
                    switch (data.getPatternType()) {
                        case YES:
                            patternAdapter.addSelection(name);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // index belongs to the last name only, so the list scrolls only when that name has a row.
        // The scroll is posted, so it runs after the current work on the main thread.
        if (index >= 0) {
            final int position = index;
            final Runnable scrollToPosition = new Runnable() {
                @Override
                public void run() {
                    patternRecyclerView.smoothScrollToPosition(position);
                }
            };
            patternRecyclerView.post(scrollToPosition);
        }
    }

    /**
     * After the reload, moves every chosen row by the change in row count when stored names exist.
     * For example, 10 rows grown to 12 turns {3} into {5}, and 12 rows shrunk to 10 turns {3} into
     * {1}. Results outside the list are dropped by restoreSelectedPositions.
     */
    private void restoreSelection() {
        final Set<Integer> selected = patternAdapter.getSelectedPositions();
        final Set<Integer> restored = new HashSet<>();
        final int oldCount = patternAdapter.getItemCount();
        patternAdapter.loadPatterns();
        final int newCount = patternAdapter.getItemCount();
        final int changedIndex;
        if (oldCount != newCount && !getMakeupState().getSelectedNames().isEmpty()) {
            changedIndex = newCount - oldCount;
            for (int p : selected) {
                restored.add(p + changedIndex);
            }
        } else  {
            restored.addAll(selected);
        }
        patternAdapter.restoreSelectedPositions(restored);
    }

    /**
     * Covers the screen while the list is in delete mode: the listener hears each touch and
     * whether it fell on the target view, and the cover goes when the listener takes a touch.
     */
    private void showBarrier(final View target, final BarrierView.OnBarrierTouchListener listener) {
        final ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
        final BarrierView barrier = new BarrierView(getActivity());
        barrier.setOnBarrierTouchListener((v, event, inside) -> {
            int[] at = new int[2];
            target.getLocationOnScreen(at);
            // The barrier's own inside flag is replaced by a check of the raw touch point against
            // the target's on-screen bounds. For a target at (0, 1500) sized 1080 by 200, a touch
            // at y 1650 is on it and one at y 1700 is not.
            boolean onTarget = event.getRawX() >= at[0] && event.getRawX() < at[0] + target.getWidth()
                    && event.getRawY() >= at[1] && event.getRawY() < at[1] + target.getHeight();
            boolean handled = listener.onBarrierTouch(v, event, onTarget);
            if (handled) {
                root.removeView(barrier);
            }
            return handled;
        });
        root.addView(barrier, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showMaxPatternWarning() {
        maxPatternWarning.show(getActivity(), 2000, false);
    }

    /**
     * Creates and stores an empty PatternState on first use, so callers never get null.
     */
    @NonNull
    private DataEditCenter.PatternState getMakeupState() {
        final DataEditCenter dataCenter = getEditData();
        DataEditCenter.PatternState makeupState = dataCenter.getPatternState();
        if (makeupState == null) {
            dataCenter.setPatternState(makeupState = new DataEditCenter.PatternState());
        }
        return makeupState;
    }

    /**
     * The stored list is the row names followed by the rowless keys. List equality depends on
     * order, so the same names in another order still count as a change. The boolean tells callers
     * whether to render. The debug log gets a Throwable, which records the calling stack.
     */
    private boolean saveState(List<String> names) {
        final List<String> temp = new ArrayList<>();
        temp.addAll(names);
        temp.addAll(patternAdapter.getSelected());
        Log.debug("FacePaintPanel", "saveMakeupState::" + temp, new Throwable());
        DataEditCenter.PatternState makeupState = getMakeupState();
        if (makeupState.getSelectedNames().equals(temp)) {
            return false;
        }
        makeupState.setSelectedNames(temp);
        return true;
    }

    /**
     * Sends a styling request built from the current edit data, with default task info, a
     * processing busy indicator and the Stylist's history callback.
     */
    private void applyMakeup() {
        final BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder().withDefaults().build();
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), taskInfo).setShowBusy(true).setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId).setCallback(Stylist.getInstance().historyCallback).build());
    }

    /**
     * Only undo and redo resync the list. If the new image state holds pattern state, the stored
     * names are selected again; otherwise the panel falls back to the focused none row, without
     * rendering.
     */
    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        if (!event.isUndoRedo()) {
            return;
        }
        final SessionState sessionState = event.getSessionState();
        if (sessionState.getImageState() != null && sessionState.getImageState().getEditState().getEditData().getPatternState() != null) {
            selectNames(getMakeupState().getSelectedNames());
        } else{
            selectPosition(0, false);
        }
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }

    private static void reportApplyEvent() {
        YMKApplyBaseEvent.reportApply();
    }

    /**
     * Sends the face art feature event when the SKU panel asks for it.
     */
    private final SkuPanel.SkuPanelListener skuListener = new SkuPanel.SkuPanelCallback() {
        @Override
        public void sendFeatureEvent() {
            new FeatureEvent(YMKFeatures.EventFeature.FaceArt).send();
        }
    };
}
