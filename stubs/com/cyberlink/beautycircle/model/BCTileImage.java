// Stand-in for the outside library com.cyberlink.beautycircle (the social library): feed tiles; holds a post waiting to be shown.
package com.cyberlink.beautycircle.model;

public final class BCTileImage {
    private static Post pendingPost;

    private BCTileImage() {
    }

    public static void setPendingPost(Post post) {
        pendingPost = post;
    }

    public static Post getPendingPost() {
        return pendingPost;
    }
}
