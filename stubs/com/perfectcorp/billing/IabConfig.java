// Stand-in for the outside library com.perfectcorp.billing (store billing): the configuration it saves from the store.
// This stand-in talks to no store, so it saves none and clearing finds nothing to remove.
package com.perfectcorp.billing;

public final class IabConfig {
    private IabConfig() {
    }

    public static void clear() {
    }
}
