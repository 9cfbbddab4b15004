package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.pf.common.network.NetworkTaskManager;

/**
 * An entry of the queue of SKU types still to be loaded from the database, ordered by priority.
 */
abstract class SkuPriorityTask extends PrioritizedTask {
    SkuPriorityTask(NetworkTaskManager.TaskPriority priority) {
        super(priority);
    }
}
