// Stand-in for the outside library com.cyberlink.beautycircle (the social library): where the social pages were opened from.
package com.cyberlink.beautycircle.controller.clflurry;

public final class BcLaunchSource {
    public static String source = "";

    private BcLaunchSource() {
    }
}
