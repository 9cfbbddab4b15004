// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a tab shown or left; recorded on creation.
package com.cyberlink.beautycircle.controller.clflurry;

public class TabPageEvent {
    public TabPageEvent(String tab) {
        BcEventLog.record("TabPage", "tab", tab, "operation", "show");
    }

    public TabPageEvent(String tab, long enterMillis, Long leaveMillis) {
        BcEventLog.record("TabPage", "tab", tab, "operation", "leave", "enter", enterMillis, "leave", leaveMillis);
    }
}
