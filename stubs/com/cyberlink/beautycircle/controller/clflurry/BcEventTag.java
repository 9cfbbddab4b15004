// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the source and tag its next
// sign-in event is reported with.
package com.cyberlink.beautycircle.controller.clflurry;

public final class BcEventTag {
    public static String source = "";
    public static String tag = "";

    private BcEventTag() {
    }
}
