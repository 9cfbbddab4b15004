// Stand-in for the outside library com.pf.common: priorities and switches of network tasks.
package com.pf.common.network;

public final class NetworkTaskManager {

    public enum TaskPriority {
        LOW,
        NORMAL,
        HIGH
    }

    private static volatile boolean requestLogging;

    private NetworkTaskManager() {
    }

    public static boolean isRequestLoggingEnabled() {
        return requestLogging;
    }

    public static void setRequestLoggingEnabled(boolean enabled) {
        requestLogging = enabled;
    }
}
