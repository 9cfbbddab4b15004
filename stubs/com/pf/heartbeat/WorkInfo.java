// Stand-in for the outside library com.pf.heartbeat (periodic heartbeat work): the state of one registered work.
package com.pf.heartbeat;

public final class WorkInfo {
    private final String action;
    private final boolean enabled;
    private final long lastSuccessTime;
    private final long nextWakeupTime;

    WorkInfo(String action, boolean enabled, long lastSuccessTime, long nextWakeupTime) {
        this.action = action;
        this.enabled = enabled;
        this.lastSuccessTime = lastSuccessTime;
        this.nextWakeupTime = nextWakeupTime;
    }

    /** The work's data type. */
    public String getAction() {
        return action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getLastSuccessTime() {
        return lastSuccessTime;
    }

    public long getNextWakeupTime() {
        return nextWakeupTime;
    }
}
