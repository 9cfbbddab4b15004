/*
 * Contract for what a SKU item's four shop buttons do: purchase, free sample, more info and
 * community. SkuUnit picks one implementation and calls one method per tap with the current
 * activity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ItemAction {
    void openShoppingCart(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item);

    void openFreeSample(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item);

    void openMoreInfo(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item);

    void openBeautyCircle(@NonNull Activity activity, @NonNull SkuUnit2.SkuItem<?> item);
}
