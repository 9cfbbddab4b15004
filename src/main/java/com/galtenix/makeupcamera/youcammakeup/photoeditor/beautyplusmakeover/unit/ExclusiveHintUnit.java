/*
 * Shows a watermark image for the current SKU set once an items stream yields its first item, and
 * hides it again. show reads the set id at call time, drops any pending earlier show, then waits
 * for one item on the main thread before setting the image. hide cancels that wait and removes the
 * view.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.pf.common.rx.RxSchedulers;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * In exclusive mode, the panel's hint over the chosen SKU set: the store's watermark for the set,
 * shown once the set's items have loaded.
 */
public final class ExclusiveHintUnit {

    public interface ItemsProvider {
        Observable<?> getItems();
    }

    private final ImageView hintView;
    private final SkuSetUnit skuSetUnit;
    private final ItemsProvider itemsProvider;
    /**
     * The subscription of the latest show. A new show or hide disposes it, so a late item from an
     * earlier call cannot reveal the hint.
     */
    private Disposable showDisposable;

    private ExclusiveHintUnit(Builder builder) {
        this.hintView = builder.root.findViewById(R.id.exclusive_mode_watermark);
        this.skuSetUnit = builder.skuSetUnit;
        this.itemsProvider = builder.itemsProvider;
    }

    public void show() {
        // If the layout lacks the watermark view, hintView is null and show and hide leave the
        // screen alone.
        if (hintView == null) {
            return;
        }
        // The id is captured now, so the image matches the set current at this call even if the
        // set changes before items arrive.
        String skuSetId = skuSetUnit.getCurrentSkuSetLocked().getSkuSet().getSkuSetId();
        disposeShow();
        // Only the first item matters. With the default empty provider nothing is emitted and the
        // hint stays hidden.
        showDisposable = itemsProvider.getItems().take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
            hintView.setImageURI(ExclusiveModeUnit.getWatermarkUri(skuSetId));
            hintView.setVisibility(View.VISIBLE);
        }, RxSchedulers.ERROR_CONSUMER);
    }

    public void hide() {
        disposeShow();
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void disposeShow() {
        if (showDisposable != null) {
            showDisposable.dispose();
            showDisposable = null;
        }
    }

    public static final class Builder {
        private final Activity activity;
        private final View root;
        private final SkuSetUnit skuSetUnit;
        private ItemsProvider itemsProvider = Observable::empty;

        public Builder(Activity activity, View root, SkuSetUnit skuSetUnit, BeautyMode beautyMode) {
            this.activity = activity;
            this.root = root;
            this.skuSetUnit = skuSetUnit;
        }

        public Builder setItemsProvider(ItemsProvider itemsProvider) {
            this.itemsProvider = itemsProvider;
            return this;
        }

        public ExclusiveHintUnit build() {
            return new ExclusiveHintUnit(this);
        }
    }
}
