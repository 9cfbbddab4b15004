// Stand-in for the outside library com.perfectcorp.rulenotification (rule-based reminders): keeps the last launch time its rules read
// and whether the user turned its reminders off.
package com.perfectcorp.rulenotification;

public final class RuleNotificationCenter {
    private static volatile long lastLaunchTime;
    private static volatile boolean disabled;

    private RuleNotificationCenter() {
    }

    public static void setLastLaunchTime(long timeMillis) {
        lastLaunchTime = timeMillis;
    }

    public static long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

}
