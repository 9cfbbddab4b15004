package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

/**
 * The live makeup of one colour feature, as far as reports of it need: the SKU it comes from.
 */
public interface ColorEditData {

    /** The SKU of the makeup; null when it has none. */
    SkuMetadata getSkuMetadata();
}
