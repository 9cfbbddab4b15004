package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

/**
 * The shopping ball of a live camera panel: the buy button on each SKU row of a palette grid.
 * Tapping it logs the add-to-cart and adds the row's product to the cart, while the panel allows it.
 */
public class ShoppingBallHelper {
    private static final String TAG = "ShoppingBallHelper";

    /** Asked on every tap; while false, taps are ignored (say, during a capture). */
    public interface EnabledCondition {
        boolean isEnabled();
    }

    private final String skuCategory;
    private final ApplyEffectCtrl.SessionInfo sessionInfo;
    private EnabledCondition enabledCondition = () -> true;

    public ShoppingBallHelper(String skuCategory, @Nullable ApplyEffectCtrl.SessionInfo sessionInfo) {
        this.skuCategory = skuCategory;
        this.sessionInfo = sessionInfo;
    }

    public String getSkuCategory() {
        return skuCategory;
    }

    @Nullable
    public ApplyEffectCtrl.SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setEnabledCondition(@Nullable EnabledCondition condition) {
        enabledCondition = condition != null ? condition : () -> true;
    }

    /** Shows the ball on the grid's rows; a tap opens the row's purchase page. */
    public void attach(@NonNull GridAdapter<?, ?> adapter, @Nullable ItemSubType subType) {
        attach(adapter, new ClickHandler(adapter.getActivity(), adapter, subType));
    }

    public void attach(@NonNull GridAdapter<?, ?> adapter, @NonNull ClickHandler handler) {
        adapter.setPurchaseListener(holder -> {
            if (!enabledCondition.isEnabled()) {
                return false;
            }
            return handler.onBallClicked(holder);
        });
    }

    /**
     * What a tap on the ball does. By default it opens the SKU's purchase page; panels that keep
     * their own cart override addToCart.
     */
    public static class ClickHandler {
        private final Activity activity;
        private final GridAdapter<?, ?> adapter;
        @Nullable
        private final ItemSubType subType;

        public ClickHandler(Activity activity, @NonNull GridAdapter<?, ?> adapter, @Nullable ItemSubType subType) {
            this.activity = activity;
            this.adapter = adapter;
            this.subType = subType;
        }

        protected Activity getActivity() {
            return activity;
        }

        final boolean onBallClicked(@NonNull ItemHolderBase.BaseViewHolder viewHolder) {
            SkuUnit.SkuHolder<?> holder = holderAt(viewHolder.getItemPosition());
            if (holder == null) {
                Log.d(TAG, "no SKU item at " + viewHolder.getItemPosition());
                return false;
            }
            logAddToCart(holder, subType != null ? subType.toEventFeature() : null);
            addToCart(holder);
            return true;
        }

        @Nullable
        private SkuUnit.SkuHolder<?> holderAt(int position) {
            if (position < 0 || position >= adapter.getItemCount()) {
                return null;
            }
            Object row = adapter.getItem(position);
            SkuUnit2.SkuItem<?> item = null;
            if (row instanceof BaseItemAdapter.PaletteItem) {
                item = ((BaseItemAdapter.PaletteItem) row).getSkuItem();
            } else if (row instanceof GridAdapter.ItemHolderContext) {
                item = ((GridAdapter.ItemHolderContext) row).getSkuItem();
            }
            return item == null ? null : new SkuUnit.SkuHolder<>(item);
        }

        protected void logAddToCart(SkuUnit.SkuHolder<?> holder, @Nullable YMKFeatures.EventFeature feature) {
            Log.d(TAG, "add to cart " + holder.getSkuGuid() + " (" + feature + ")");
        }

        protected void addToCart(SkuUnit.SkuHolder<?> holder) {
            if (activity != null) {
                new GenericItemAction().openShoppingCart(activity, holder.getItem());
            }
        }
    }
}
