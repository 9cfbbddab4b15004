// Stand-in for the outside library com.cyberlink.beautycircle (the social library): items of the "me" tab.
package com.cyberlink.beautycircle.model;

public final class MeTabItem {
    private MeTabItem() {
    }

    /** Which list the "me" tab shows. */
    public enum MeListMode {
        Post, Like, Following, Follower
    }
}
