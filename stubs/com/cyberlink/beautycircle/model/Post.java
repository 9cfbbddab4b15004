// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a post of the social feed.
package com.cyberlink.beautycircle.model;

public class Post {
    public Long postId;
    public String title;
    public String content;
}
