// Stand-in for the outside analytics library com.cyberlink.uma: rethrows a checked failure unchecked.
package com.cyberlink.uma.internal;

public final class Exceptions {

    private Exceptions() {
    }

    public static RuntimeException propagate(Throwable t) {
        return ThrowableHelper.toUnchecked(t);
    }
}
