package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

/**
 * Work that can be told to stop and asked whether it was.
 */
interface Cancellable {
    void cancel();

    boolean isCancelled();
}
