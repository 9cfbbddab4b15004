// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a button of its pages was tapped;
// recorded on creation.
package com.cyberlink.beautycircle.controller.clflurry;

public class BcClickEvent {
    public BcClickEvent(String button) {
        BcEventLog.record("Click", "button", button);
    }
}
