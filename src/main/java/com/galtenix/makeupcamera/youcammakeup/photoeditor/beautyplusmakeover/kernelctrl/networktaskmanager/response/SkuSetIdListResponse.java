package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

// The reply of the sku set id list request: the sku sets, as SkuSetUnit reads them.
public class SkuSetIdListResponse extends SkuSetListResponse {
}
