// Stand-in for the outside analytics library com.cyberlink.uma: the queue of events not yet sent, as UMA keeps it.
package com.cyberlink.uma.countly;

import com.cyberlink.uma.UMA;

public final class EventQueue {

    private EventQueue() {
    }

    public static boolean hasPendingEvents() {
        return UMA.hasPending();
    }
}
