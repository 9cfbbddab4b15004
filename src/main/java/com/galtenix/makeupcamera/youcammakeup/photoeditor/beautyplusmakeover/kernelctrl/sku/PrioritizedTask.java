/*
 * Orders tasks by priority for a priority queue, ranking HIGH 0, NORMAL 1 and every other priority
 * 2, so a queue that takes the smallest element hands out HIGH first.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.pf.common.network.NetworkTaskManager;

/**
 * A task for a priority queue: HIGH comes out before NORMAL, NORMAL before LOW.
 */
abstract class PrioritizedTask implements Comparable<PrioritizedTask> {
    private final NetworkTaskManager.TaskPriority priority;

    PrioritizedTask(NetworkTaskManager.TaskPriority priority) {
        // A null priority counts as NORMAL, so rank never sees null.
        this.priority = priority != null ? priority : NetworkTaskManager.TaskPriority.NORMAL;
    }

    NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    private static int rank(NetworkTaskManager.TaskPriority priority) {
        switch (priority) {
            case HIGH:
                return 0;
            case NORMAL:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public int compareTo(PrioritizedTask other) {
        // Tasks of equal priority compare as 0; for example HIGH against LOW gives
        // Integer.compare(0, 2), a negative number.
        return Integer.compare(rank(priority), rank(other.priority));
    }
}
