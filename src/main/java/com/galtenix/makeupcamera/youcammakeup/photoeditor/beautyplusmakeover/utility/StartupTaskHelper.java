package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Work the app's start leaves for later so the first screen shows sooner (as a quick-launched
 * camera does); the first screen that can afford it runs it.
 */
public final class StartupTaskHelper {
    private static final StartupTaskHelper INSTANCE = new StartupTaskHelper();

    private final List<Runnable> pending = new ArrayList<>();

    private StartupTaskHelper() {
    }

    public static StartupTaskHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(Runnable task) {
        pending.add(task);
    }

    // Runs each task once, in the order they were left.
    public void runPendingTasks() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
