/*
 * Wires a SKU panel's grid adapters to the shop actions and to the delete flow. attachWidgetFull
 * gives each adapter four ItemTriggerListener instances. On a tap a listener resolves the row's
 * SkuItem and event feature, logs the click through the panel's event tracker and runs an optional
 * finish callback. Then, once the network is available or consultation mode is on, it calls the
 * chosen ItemAction, with a PassCondition gating both the logging and the action.
 * attachWidgetWithPanelCallback hooks show, dismiss and delete events to a PanelCallback, and
 * DeleteTriggerListener confirms when needed, shifts the selection, deletes from the database and
 * removes the row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExtraDownloadActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationItemAction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import io.reactivex.Observable;

import java.net.URI;

import w.BarrierView;
import w.dialogs.AlertDialog;

/**
 * Connects the SKU panel's item listeners (purchase, free sample, more info, community, delete)
 * to the matching item actions.
 */
public class SkuUnit {

    /**
     * Opens the extra-download screen for the category's ID, name and type, marked as a
     * download-for-use launch. It is started through the panel rather than the activity, and the
     * event tracker is told first.
     */
    public final void openExtraDownload(@NonNull CategoryType categoryType, @Nullable String menuName) {
        panel.getEventTracker().onOpenExtraDownload();
        long iCID = CategoryType.toCategoryId(categoryType);
        Intent download = new Intent(getActivity(), ExtraDownloadActivity.class);
        download.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", iCID);
        download.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", menuName);
        download.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        download.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        download.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", false);
        DownloadUseUtils.markForDownloadUse(download, true);
        panel.startIntent(download);
    }

    /**
     * Gate checked on every feature click and item action of the attached listeners. ALWAYS is the
     * default, and setPassCondition replaces it.
     */
    public interface PassCondition {
        PassCondition ALWAYS = SkuUnit.PassCondition::alwaysPass;

        static boolean alwaysPass() {
            return true;
        }

        boolean pass();
    }

    /**
     * What a consultation camera panel hears from its SKU unit (SkuUnit2) and the camera, beyond
     * what every panel of a SKU unit hears.
     */
    public interface SkuUnitCallback extends SkuUnit2.SkuUnitCallback, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraPanel {
        // Whether the panel can take the unit's selection now.
        default boolean isReady() {
            return true;
        }

        default boolean isEnabled() {
            return true;
        }

        // The SKU the panel asks for; null lets the unit choose.
        default String getSkuGuid() {
            return null;
        }

        // The unit's SKUs changed, so the panel loads them again.
        default void onReload() {
        }

        default void onReinitialize() {
            onReload();
        }

        // The unit's page changed (0 the SKU series, 1 its items); the page shown before.
        default void onFlipperPageChanged(SkuUnit2 unit, int previousPage) {
        }

        // The unit's SKU panel was shown or hidden (View visibility values).
        default void onMenuVisibilityChanged(SkuUnit2 unit, int visibility) {
        }
    }

    /**
     * What attachWidgetWithPanelCallback drives: a focus listener registered each time the panel
     * is shown, plus dismiss calls on focus loss, on the dismiss trigger and after the last
     * deletable row goes. EMPTY ignores every call and never asks to dismiss.
     */
    public interface PanelCallback {

        PanelCallback EMPTY = new PanelCallback() {
            @Override
            public void setFocusChangeListener(@Nullable BarrierView.OnFocusChangeListener focusChangeListener) {
            }

            @Override
            public boolean shouldDismiss() {
                return false;
            }

            @Override
            public void dismiss() {
            }
        };

        void setFocusChangeListener(@Nullable BarrierView.OnFocusChangeListener focusChangeListener);

        boolean shouldDismiss();

        void dismiss();
    }

    private final SkuPanel panel;
    /**
     * The listeners made in attachWidgetFull read this field at tap time, so a later
     * setPassCondition also affects widgets attached earlier.
     */
    private PassCondition passCondition = PassCondition.ALWAYS;
    /**
     * Set once in a constructor; the four open...Action methods delegate to it.
     */
    private ItemAction itemAction;

    public SkuUnit(@NonNull SkuPanel panel) {
        this.panel = panel;
        // Chooses consultation or generic actions from the quick-launch setting as it stands at
        // construction, so later setting changes do not reach this unit.
        initItemAction();
    }

    public SkuUnit(@NonNull SkuPanel panel, @Nullable ItemAction itemAction) {
        this.panel = panel;
        // A null action falls back to the same setting-based choice as the one-argument
        // constructor.
        if (itemAction != null) {
            this.itemAction = itemAction;
        } else {
            initItemAction();
        }
    }

    private void initItemAction() {
        itemAction = QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled() ? new ConsultationItemAction() : new GenericItemAction();
    }

    public void setPassCondition(@NonNull PassCondition condition) {
        this.passCondition = condition;
    }

    public
    @NonNull
    <T extends GridAdapter<?, ?>> T attachWidget(@NonNull T item) {
        // The shorter attach overloads all go through attachWidgetFull, passing null for the parts
        // they leave out.
        return attachWidgetFull(item, null, null, null);
    }

    public <T extends GridAdapter<?, ?>> T attachWidgetWithType(@NonNull T item, @Nullable ItemSubType itemSubType) {
        return attachWidgetFull(item, null, null, itemSubType);
    }

    public
    @NonNull
    <T extends GridAdapter<?, ?>> T attachWidgetWithCallback(@NonNull T item, @Nullable ItemHolderBase.DeleteListener deleteListener) {
        return attachWidgetFull(item, null, deleteListener, null);
    }

    public
    @NonNull
    <T extends GridAdapter<?, ?>> T attachWidgetFull(@NonNull final T item, @Nullable final Runnable finishedCallback, @Nullable final ItemHolderBase.DeleteListener deleteListener, @Nullable final ItemSubType itemSubType) {
        // Each of the four listeners forwards its tap to a different tracker method and a
        // different ItemAction method. All four share the adapter, the sub type and the finish
        // callback.
        final ItemTriggerListener
                moreInfoListener = new ItemTriggerListener(getActivity(), item, itemSubType) {
            @Override
            protected void onFeatureTriggered(SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (passCondition.pass()) {
                    panel.getEventTracker().onMoreInfoClick(skuItem, feature); // click item feature
                }
            }

            @Override
            protected void onItemAction(SkuItem<?> skuItem) {
                if (passCondition.pass()) {
                    // The flag is raised before the action runs, so it is set even when the action
                    // then returns without opening anything.
                    EditViewActivity.skuActionTriggered = true;
                    openMoreInfoAction(skuItem); // do action
                }
            }
        },
        itemListener = new ItemTriggerListener(getActivity(), item, itemSubType) {
            @Override
            protected void onFeatureTriggered(SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (passCondition.pass()) {
                    panel.getEventTracker().onPurchaseClick(skuItem, feature); // click item feature
                }
            }

            @Override
            protected void onItemAction(SkuItem<?> skuItem) {
                if (passCondition.pass()) {
                    EditViewActivity.skuActionTriggered = true;
                    openItemAction(skuItem); // do action
                }
            }
        }
        ,freeSampleListener = new ItemTriggerListener(getActivity(), item, itemSubType) {
            @Override
            protected void onFeatureTriggered(SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (passCondition.pass()) {
                    panel.getEventTracker().onFreeSampleClick(skuItem, feature); // click item feature
                }
            }

            @Override
            protected void onItemAction(SkuItem<?> skuItem) {
                if (passCondition.pass()) {
                    EditViewActivity.skuActionTriggered = true;
                    openFreeSampleAction(skuItem); // do action
                }
            }
        },
                communityListener = new ItemTriggerListener(getActivity(), item, itemSubType) {
                    @Override
                    protected void onFeatureTriggered(SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                        if (passCondition.pass()) {
                            panel.getEventTracker().onCommunityClick(skuItem, feature); // click item feature
                        }
                    }

                    @Override
                    protected void onItemAction(SkuItem<?> skuItem) {
                        if (passCondition.pass()) {
                            EditViewActivity.skuActionTriggered = true;
                            openCommunityAction(skuItem); // do action
                        }
                    }
                };
        // A null callback is allowed; runFinishRunnable skips it.
        moreInfoListener.setFinishRunnable(finishedCallback);
        itemListener.setFinishRunnable(finishedCallback);
        freeSampleListener.setFinishRunnable(finishedCallback);
        communityListener.setFinishRunnable(finishedCallback);
        item.setMoreInfoListener(moreInfoListener);
        // A delete listener takes the purchase button's place, so such widgets have no purchase
        // action at all.
        if (null == deleteListener) {
            item.setPurchaseListener(itemListener);
        } else {
            item.setPurchaseListener(deleteListener);
        }
        item.setFreeSampleListener(freeSampleListener);
        item.setCommunityListener(communityListener);
        return item;
    }

    public
    @NonNull
    <T extends GridAdapter<?, ?>> T attachWidgetWithPanelCallback(@NonNull final T item, @NonNull final PanelCallback panelCallback) {
        // On show: touches outside the barrier dismiss the panel and leave delete mode.
        item.setShowListener(new ItemHolderBase.DeleteListener() {
            // One focus listener is made per attached adapter and is handed to the panel again
            // each time the panel is shown.
            private final BarrierView.OnFocusChangeListener focusListener = (v, event, hasFocus) -> handleFocusChange(panelCallback, item, v, event, hasFocus);

            private boolean handleFocusChange(@NonNull final PanelCallback panelCallback, @NonNull final T item, @NonNull final View v, @NonNull final MotionEvent event, boolean hasFocus) {
                // Losing focus dismisses the panel and, when the callback does not ask for
                // dismissal, leaves delete mode. true reports the touch as handled.
                if (!hasFocus) {
                    panelCallback.dismiss();
                    if (!panelCallback.shouldDismiss()) {
                        item.exitDeleteMode();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                panelCallback.setFocusChangeListener(focusListener);
                return true;
            }
        });

        // The dismiss trigger closes the panel and reports the event handled.
        item.setDismissListener(holder -> {
            panelCallback.dismiss();
            return true;
        });

        // Deletion goes through DeleteTriggerListener, which uses this unit's allowsDelete and
        // onItemDeleted hooks.
        item.setDeleteListener(new DeleteTriggerListener<T>(item, panelCallback));

        return item;
    }


    static boolean isValidUrl(@Nullable URI url) {
        return (url != null && !url.toString().isEmpty());
    }
    private void openItemAction(@NonNull SkuItem<?> skuItem) {
        itemAction.openShoppingCart(getActivity(), skuItem);
    }

    private void openFreeSampleAction(@NonNull SkuItem<?> skuItem) {
        itemAction.openFreeSample(getActivity(), skuItem);
    }

    private void openMoreInfoAction(@NonNull SkuItem<?> skuItem) {
        itemAction.openMoreInfo(getActivity(), skuItem);
    }

    private void openCommunityAction(@NonNull SkuItem<?> skuItem) {
        itemAction.openBeautyCircle(getActivity(), skuItem);
    }




    /**
     * Asked on every call, so actions and dialogs use whatever activity the panel holds at tap
     * time.
     */
    private Activity getActivity() {
        return panel.getActivity();
    }


    /**
     * Hook for subclasses, called after a row leaves the adapter. activeState is true when the
     * deleted row was the selected one.
     */
    protected void onItemDeleted(boolean activeState, @Nullable String guid) {
    }

    /**
     * Chooses between the delete-confirm and the remove-confirm check, and is passed on to
     * PanelDataCenter.deleteFromDb; subclasses may return false to take the remove path.
     */
    protected boolean allowsDelete() {
        return true;
    }

    /**
     * The SKU item of a tapped row, handed to the row's shop actions.
     */
    public static class SkuHolder<T extends SkuUnit2.PatternSku> {
        @NonNull
        private final SkuUnit2.SkuItem<T> item;

        public SkuHolder(@NonNull SkuUnit2.SkuItem<T> item) {
            this.item = item;
        }

        @NonNull
        public SkuUnit2.SkuItem<T> getItem() {
            return item;
        }

        public String getSkuGuid() {
            return item.getSkuGuid();
        }

        public T getSkuItem() {
            return item.getSkuItem();
        }
    }

    /**
     * Base for the per-button listeners. It maps a tapped row to its SkuItem and event feature and
     * leaves the tracking and the action to subclasses.
     */
    public abstract static class ItemTriggerListener implements ItemHolderBase.DeleteListener {
        private final Activity activity;
        private final GridAdapter<?, ?> widgetItem;
        private final ItemSubType subType;
        private Runnable finishRunnable;

        public ItemTriggerListener(@NonNull Activity activity, @NonNull GridAdapter<?, ?> widgetItem, @Nullable ItemSubType subType) {
            this.activity = activity;
            this.widgetItem = widgetItem;
            this.subType = subType;
        }

        @Override
        public final boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
            // A position of -1 has no row to read, so the tap returns false and nothing is
            // tracked.
            if (holder.getItemPosition() == -1) {
                return false;
            }

            SkuItem<?> skuItem = getSkuItem(holder);
            YMKFeatures.EventFeature eventFeature = resolveEventFeature(holder);

            // Full web shop items skip the null check on the inner SKU item. For other items a
            // missing inner item is logged and the tap is swallowed, with no tracking and no
            // action.
            if (skuItem.hasWebShop() && skuItem.isFullWebShop()) {
                onFeatureTriggered(skuItem, eventFeature);
                // The finish callback runs before the network check, so it fires even when the
                // offline dialog then holds the action back.
                runFinishRunnable();
                checkNetworkThenAct(skuItem);
            } else {
                if (!hasSkuItem(skuItem)) {
                    return true;
                }
                onFeatureTriggered(skuItem, eventFeature);
                runFinishRunnable();
                checkNetworkThenAct(skuItem);
            }
            return true;
        }

        protected abstract void onItemAction(@NonNull SkuItem<?> skuItem);

        protected abstract void onFeatureTriggered(@NonNull SkuItem<?> skuItem, @NonNull YMKFeatures.EventFeature eventFeature);

        void setFinishRunnable(@Nullable Runnable finishedCallback) {
            this.finishRunnable = finishedCallback;
        }

        private void runFinishRunnable() {
            if (this.finishRunnable != null) {
                this.finishRunnable.run();
            }
        }

        private static boolean hasSkuItem(@NonNull SkuItem<?> skuItem) {
            if (skuItem.getSkuItem() == null) {
                // Logged with a new Throwable so the stack trace shows the tap that met the empty
                // item.
                Log.error("ItemActionUnit", "SkuUnit.ItemHolder.getSkuItem() is null! It might be database/template broken issue. skuGUID=" + skuItem.getSkuGuid(), new Throwable("Sku item is null."));
                return false;
            }
            return true;
        }

        private void checkNetworkThenAct(@NonNull SkuItem<?> skuItem) {
            // Consultation mode acts without a network check. Otherwise an offline tap shows a
            // retry dialog instead of acting.
            if (YMKNetworkAPI.isNetworkAvailable() || ConsultationModeUnit.isConsultationMode()) {
                onItemAction(skuItem);
            } else {
                new AlertDialog.Builder(activity)
                        .useBarrier()
                        .setMessage(R.string.network_not_available)
                        .setPositiveButton(R.string.more_retry, (dialog, which) -> onRetryClicked(skuItem, dialog, which))
                        .setNegativeButton(R.string.dialog_Cancel, null)
                        .setHideNavigationBar(ConsultationModeUnit.getInstance().shouldHideNavigationBar())
                        .show();
            }
        }

        private void onRetryClicked(@NonNull SkuItem<?> skuItem, DialogInterface dialog, int which) {
            // Retry runs the whole check again, so the dialog comes back until the network returns
            // or the user cancels.
            checkNetworkThenAct(skuItem);
        }

        private SkuItem<?> getSkuItem(@NonNull ItemHolderBase.BaseViewHolder holder) {
            // The cast requires the adapter's item context to be a GridAdapter.ItemHolderContext;
            // any other type throws ClassCastException.
            return ((GridAdapter.ItemHolderContext) widgetItem.getItemContext(holder.getItemPosition())).getItem();
        }

        private YMKFeatures.EventFeature resolveEventFeature(@NonNull ItemHolderBase.BaseViewHolder holder) {
            BeautyMode beautyMode = ((GridAdapter.ItemHolderContext) widgetItem.getItemContext(holder.getItemPosition())).getBeautyMode();
            // Face contour and eyelash rows report the sub type's feature when the widget was
            // attached with one. For example, an eyelash widget attached with a sub type logs that
            // sub type's feature; every other mode, or no sub type, uses the beauty mode's own
            // feature.
            if ((beautyMode == BeautyMode.FACE_CONTOUR ||
                    beautyMode == BeautyMode.EYE_LASHES) &&
                    subType != null) {
                return subType.toEventFeature();
            }
            return beautyMode.getEventFeature();
        }

    }

    /**
     * Inner class so it can call the unit's allowsDelete, onItemDeleted and getActivity; one
     * instance serves every row of its adapter.
     */
    private final class DeleteTriggerListener<T extends GridAdapter<?, ?>> implements ItemHolderBase.DeleteListener {

        final T item;
        final PanelCallback callback;

        private DeleteTriggerListener(@NonNull T item, @NonNull PanelCallback callback) {
            this.item = item;
            this.callback = callback;
        }

        private void deleteItem(@NonNull String guid) {
            removeFromDb(guid);
            // After each deletion the panel closes and delete mode ends once no deletable rows
            // remain while in delete mode.
            if (item.isInDeleteMode() && !item.hasDeletableItems()) {
                callback.dismiss();
                item.exitDeleteMode();
            }
        }

        private void removeFromDb(@NonNull String guid) {
            // The selection is shifted before the row is removed so it keeps pointing at the same
            // row, or at the one before a deleted selected row.
            int currSelectedItemPos = item.getSelectedPosition();
            int deletePosition = item.indexOf(guid);
            boolean wasActive = currSelectedItemPos == deletePosition;
            // With no selection, the adapter's selection is cleared rather than shifted.
            if (currSelectedItemPos == -1) {
                item.clearSelection();
            } else {
                int newSelectedPos;
                if (deletePosition >= 0) {
                    // Example: selected 3, deleted 1 gives 2; selected 3, deleted 5 stays 3;
                    // selected 2, deleted 2 gives 1; selected 0, deleted 0 gives -1, which is
                    // clamped to 0 below.
                    newSelectedPos = (currSelectedItemPos >= deletePosition ?
                            (currSelectedItemPos - 1) :
                            currSelectedItemPos);
                } else {
                    newSelectedPos = currSelectedItemPos;
                }
                item.setSelectedPosition(newSelectedPos < 0 ? 0 : newSelectedPos);
            }

            // The database result is only logged; the adapter update below does not wait for it or
            // depend on it.
            PanelDataCenter.deleteFromDb(allowsDelete(), guid)
                    .subscribe((Boolean removeFromDatabase) -> {
                        Log.debug("ItemActionUnit", "deleteFromDb " + guid + ": " + removeFromDatabase); }, RxSchedulers.ERROR_CONSUMER);
            notifyItemRemoved(deletePosition, wasActive, guid);
        }

        /**
         * Removes the row at the index computed before the selection moved, then calls the unit's
         * hook with whether it was the selected row.
         */
        protected void notifyItemRemoved(int deletePosition, boolean wasActive, @NonNull String guid) {
            item.removeItemAt(deletePosition);
            Log.debug("OnItemDeleted", " deletePosition: " + deletePosition);
            onItemDeleted(wasActive, guid);
        }

        @Override
        public boolean onTrigger(final ItemHolderBase.BaseViewHolder holder) {
            if (holder.getItemPosition() == -1) {
                return false;
            }
            // The GUID is read now, while the holder still has its position, because the confirm
            // check below completes later.
            final String guid = ((GridAdapter.ItemHolderContext) item.getItemContext(holder.getItemPosition())).getGuid();
            // allowsDelete decides whether the delete-confirm or the remove-confirm question is
            // asked.
            Observable<Boolean> needToAsk = allowsDelete() ?
                    PanelDataCenter.checkDeleteConfirmNeeded(guid) :
                    PanelDataCenter.checkRemoveConfirmNeeded(guid);
            // Observed on the main thread because confirmDelete may show a dialog and changes
            // adapter state.
            needToAsk.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(needToDelete -> confirmDelete(guid, needToDelete), RxSchedulers.ERROR_CONSUMER);
            return true;
        }

        private void confirmDelete(@NonNull final String guid, boolean needToDelete) throws Exception {
            // When confirmation is needed, a yes/no warning is shown and no keeps the row.
            // Otherwise the row is deleted straight away.
            if (needToDelete) {
                new AlertDialog.Builder(getActivity())
                        .useBarrier()
                        .setMessage(R.string.beautifier_download_delete_warning)
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> onDeleteConfirmed(guid, dialog, which))
                        .setNegativeButton(R.string.btn_no, null)
                        .show();
            } else {
                deleteItem(guid);
            }
        }

        @MainThread
        private void onDeleteConfirmed(String guid, DialogInterface dialog, int which) {
            deleteItem(guid);
        }
    }


}
