// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a page that can forbid the leave ad.
package com.cyberlink.beautycircle.controller.fragment;

public interface AdBlockingPage {
    boolean isBlockingLeaveAd();
}
