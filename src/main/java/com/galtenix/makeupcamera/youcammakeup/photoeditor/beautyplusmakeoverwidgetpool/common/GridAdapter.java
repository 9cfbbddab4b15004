/*
 * Backs a makeup panel's grid on top of ClickableAdapter. onBindItem first runs the inherited bind
 * steps, then wires each row's optional buttons and its delete button from the listener fields and
 * the deleteMode flag. Entering or leaving delete mode flips the flag and rebinds every row, so
 * visibility is recomputed only during a bind. Rows are found by guid across three item kinds.
 * ItemHolderContext is the data class for template rows, and the only kind that can be deletable.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.TemplateInfo;

import java.util.List;

/**
 * An item grid of a makeup panel. Each row may carry buttons (more info, buy, free sample,
 * community, delete) that report to the listener set for them, and the grid has a delete mode in
 * which deletable rows show their delete button.
 */
public class GridAdapter<T, VH extends ItemHolderBase.BaseViewHolder> extends ClickableAdapter<T, VH> {
    /**
     * Static and volatile, so one value is shared by every grid and seen across threads; setting
     * it rebinds nothing.
     */
    private static volatile int orientation = 1;

    /**
     * Except for the delete listener, these fields are read only while a row binds, so a row bound
     * earlier keeps the listener or absence it had then until it is rebound.
     */
    private DeleteListener moreInfoListener;
    private DeleteListener purchaseListener;
    private DeleteListener freeSampleListener;
    private DeleteListener communityListener;
    private DeleteListener showListener;
    private DeleteListener deleteListener;
    private DeleteListener dismissListener;
    private boolean deleteMode;

    public GridAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    public GridAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    // How the grids are laid out: 1 upright, 3 turned sideways.
    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientation(int value) {
        orientation = value;
    }

    /**
     * Setting a listener does not rebind, so rows already on screen keep their button shown or
     * hidden until refreshAll or another rebind.
     */
    public void setMoreInfoListener(@Nullable DeleteListener listener) {
        this.moreInfoListener = listener;
    }

    public void setPurchaseListener(@Nullable DeleteListener listener) {
        this.purchaseListener = listener;
    }

    public void setFreeSampleListener(@Nullable DeleteListener listener) {
        this.freeSampleListener = listener;
    }

    public void setCommunityListener(@Nullable DeleteListener listener) {
        this.communityListener = listener;
    }

    // Told when the grid enters delete mode.
    public void setShowListener(@Nullable DeleteListener listener) {
        this.showListener = listener;
    }

    // Told when a row's delete button is tapped.
    public void setDeleteListener(@Nullable DeleteListener listener) {
        this.deleteListener = listener;
    }

    // Told when the grid is dismissed (its panel closes) while in delete mode.
    public void setDismissListener(@Nullable DeleteListener listener) {
        this.dismissListener = listener;
    }

    public T getItemContext(int position) {
        return getItem(position);
    }

    public boolean isInDeleteMode() {
        return this.deleteMode;
    }

    // Only when some row can be deleted; the show listener is told with the first such row.
    public void enterDeleteMode(@NonNull BaseViewHolder holder) {
        // Already in delete mode, or no deletable row: nothing is rebound and the show listener is
        // not called; the holder passed in is what the listener receives.
        if (this.deleteMode || !hasDeletableItems()) {
            return;
        }
        this.deleteMode = true;
        // The rebind makes onBindItem recompute every delete button's visibility from the new
        // flag.
        refreshAll();
        if (this.showListener != null) {
            this.showListener.onTrigger(holder);
        }
    }

    public void exitDeleteMode() {
        if (this.deleteMode) {
            this.deleteMode = false;
            refreshAll();
        }
    }

    // The panel holding the grid goes away: delete mode ends and, if it was on, the dismiss listener is told.
    public void dismiss(@NonNull BaseViewHolder holder) {
        // Read before exitDeleteMode, which clears the flag that decides whether the dismiss
        // listener is told.
        boolean wasInDeleteMode = this.deleteMode;
        exitDeleteMode();
        if (wasInDeleteMode && this.dismissListener != null) {
            this.dismissListener.onTrigger(holder);
        }
    }

    /**
     * Only ItemHolderContext rows can count; palette and pattern items never do, and an empty list
     * gives false.
     */
    public boolean hasDeletableItems() {
        for (T item : getItems()) {
            if (item instanceof ItemHolderContext && ((ItemHolderContext) item).isDeletable()) {
                return true;
            }
        }
        return false;
    }

    // The position of the row with this guid, or -1.
    public int indexOf(String guid) {
        // The first match wins. TextUtils.equals treats two nulls as equal, so indexOf(null)
        // returns the first row whose guid is null, including rows of a kind guidOf does not know.
        List<T> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(guidOf(items.get(i)), guid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An ItemHolderContext's guid is its id; a palette item's comes from its SKU item; other kinds
     * give null.
     */
    private static String guidOf(Object item) {
        if (item instanceof ItemHolderContext) {
            return ((ItemHolderContext) item).getGuid();
        }
        if (item instanceof BaseItemAdapter.PaletteItem) {
            return ((BaseItemAdapter.PaletteItem) item).getSkuItem().getGuid();
        }
        if (item instanceof PatternItems.Item) {
            return ((PatternItems.Item) item).getGuid();
        }
        return null;
    }

    @Override
    public void onBindItem(@NonNull VH holder, int position) {
        // The inherited steps run first, so the activated state and any subclass bind steps are
        // applied before the buttons.
        super.onBindItem(holder, position);
        bindButton(holder, R.id.itemMoreInfoButton, this.moreInfoListener);
        bindButton(holder, R.id.itemPurchaseButton, this.purchaseListener);
        bindButton(holder, R.id.itemFreeSampleButton, this.freeSampleListener);
        bindButton(holder, R.id.itemCommunityButton, this.communityListener);
        // A layout without a delete button skips this. The button shows only when both hold: with
        // delete mode on, a palette row's button is still gone.
        View delete = holder.itemView.findViewById(R.id.itemDeleteButton);
        if (delete != null) {
            T item = getItem(position);
            boolean deletable = item instanceof ItemHolderContext && ((ItemHolderContext) item).isDeletable();
            delete.setVisibility(this.deleteMode && deletable ? View.VISIBLE : View.GONE);
            // The delete listener is read at tap time, so one set after binding applies to rows
            // already shown.
            delete.setOnClickListener(v -> {
                if (this.deleteListener != null) {
                    this.deleteListener.onTrigger(holder);
                }
            });
        }
        // The long press is wired only when a show listener exists at bind time; returning
        // deleteMode consumes it when delete mode is on after the attempt, and lets it through
        // when entering was refused.
        if (this.showListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                enterDeleteMode(holder);
                return this.deleteMode;
            });
        }
    }

    /**
     * Buttons missing from the row's layout are skipped; the listener is captured at bind time,
     * and a null one hides the button and drops its click handler.
     */
    private static void bindButton(BaseViewHolder holder, int id, @Nullable DeleteListener listener) {
        View button = holder.itemView.findViewById(id);
        if (button == null) {
            return;
        }
        button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener == null ? null : v -> listener.onTrigger(holder));
    }

    /**
     * A grid row that stands for one SKU.
     */
    public interface GridItem {
        String getSkuGuid();
    }

    public static class GridHolder extends ItemHolderBase.BaseViewHolder {
        public GridHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * A template row of a grid: a look, a pattern or a palette with its name and thumbnail.
     */
    public static class ItemHolderContext {
        /**
         * The id also serves as the guid used by indexOf.
         */
        private final String id;
        private final TemplateInfo templateInfo;
        private final String name;
        private final String thumbnail;
        private final boolean deletable;
        private final Bundle extras;
        private final BeautyMode beautyMode;
        private final SkuUnit2.SkuItem<?> skuItem;

        /**
         * Leaves the beauty mode and SKU item null.
         */
        public ItemHolderContext(String id, TemplateInfo templateInfo, String name, String thumbnail, boolean deletable, Bundle extras) {
            this(id, templateInfo, name, thumbnail, deletable, extras, null, null);
        }

        public ItemHolderContext(String id, TemplateInfo templateInfo, String name, String thumbnail, boolean deletable, Bundle extras,
                                 @Nullable BeautyMode beautyMode, @Nullable SkuUnit2.SkuItem<?> skuItem) {
            this.id = id;
            this.templateInfo = templateInfo;
            this.name = name;
            this.thumbnail = thumbnail;
            this.deletable = deletable;
            this.extras = extras;
            this.beautyMode = beautyMode;
            this.skuItem = skuItem;
        }

        public String getId() {
            return this.id;
        }

        public String getGuid() {
            return this.id;
        }

        public TemplateInfo getTemplateInfo() {
            return this.templateInfo;
        }

        public String getName() {
            return this.name;
        }

        public String getThumbnail() {
            return this.thumbnail;
        }

        public boolean isDeletable() {
            return this.deletable;
        }

        public Bundle getExtras() {
            return this.extras;
        }

        @Nullable
        public BeautyMode getBeautyMode() {
            return this.beautyMode;
        }

        @Nullable
        public SkuUnit2.SkuItem<?> getSkuItem() {
            return this.skuItem;
        }

        /**
         * The same value as getSkuItem.
         */
        @Nullable
        public SkuUnit2.SkuItem<?> getItem() {
            return getSkuItem();
        }
    }
}
