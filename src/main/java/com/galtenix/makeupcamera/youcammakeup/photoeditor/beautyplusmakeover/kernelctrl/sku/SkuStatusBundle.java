package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import java.util.Collection;

/**
 * The SKU keys a SKU map fetch covered, saved as the stored SKU preference afterwards.
 */
final class SkuStatusBundle extends SkuPreference {
    SkuStatusBundle(Collection<String> skuKeys) {
        super(skuKeys);
    }
}
