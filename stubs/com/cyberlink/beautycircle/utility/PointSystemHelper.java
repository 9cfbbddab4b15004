// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the reward-point system, which belongs to the social service and is off here.
package com.cyberlink.beautycircle.utility;

public final class PointSystemHelper {
    private PointSystemHelper() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
