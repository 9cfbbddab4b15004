// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its start-up. The social network is not rebuilt, so there is nothing to start.
package com.cyberlink.beautycircle;

public final class BeautyCircleInit {

    private BeautyCircleInit() {
    }

    public static void init() {
    }
}
