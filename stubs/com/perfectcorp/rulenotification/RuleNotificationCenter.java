// Stand-in for the outside library com.perfectcorp.rulenotification (rule-based reminders): keeps the last launch time its rules read.
package com.perfectcorp.rulenotification;

public final class RuleNotificationCenter {
    private static volatile long lastLaunchTime;

    private RuleNotificationCenter() {
    }

    public static void setLastLaunchTime(long timeMillis) {
        lastLaunchTime = timeMillis;
    }

    public static long getLastLaunchTime() {
        return lastLaunchTime;
    }
}
