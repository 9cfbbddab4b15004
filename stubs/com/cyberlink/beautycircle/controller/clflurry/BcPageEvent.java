// Stand-in for the outside library com.cyberlink.beautycircle (the social library): one of its pages showed; recorded
// on creation.
package com.cyberlink.beautycircle.controller.clflurry;

public class BcPageEvent {
    public BcPageEvent(boolean signedIn) {
        BcEventLog.record("Page", "signedIn", signedIn);
    }
}
