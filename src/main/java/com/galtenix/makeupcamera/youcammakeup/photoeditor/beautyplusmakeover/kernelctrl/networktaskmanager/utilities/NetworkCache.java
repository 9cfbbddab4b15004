package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clears what the network layer keeps in memory, e.g. before the app's data is wiped. Caches
 * outside this package register a clearer.
 */
public final class NetworkCache {

    private static final List<Runnable> clearers = new CopyOnWriteArrayList<>();

    private NetworkCache() {
    }

    public static void register(Runnable clearer) {
        clearers.add(clearer);
    }

    public static void clearAll() {
        NetworkTaskManager2.getInstance().getCache().clear();
        MakeupItemTreeManager.INSTANCE.clear();
        for (Runnable clearer : clearers) {
            clearer.run();
        }
    }
}
