// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a tab switch; recorded on creation.
package com.cyberlink.beautycircle.controller.clflurry;

public class TabClickEvent {
    public TabClickEvent(String tab, String fromTab) {
        BcEventLog.record("TabClick", "tab", tab, "from", fromTab);
    }
}
