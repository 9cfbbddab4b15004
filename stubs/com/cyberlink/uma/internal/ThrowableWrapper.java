// Stand-in for the outside analytics library com.cyberlink.uma: rethrows a checked failure unchecked.
package com.cyberlink.uma.internal;

public final class ThrowableWrapper {

    private ThrowableWrapper() {
    }

    public static RuntimeException wrap(Throwable t) {
        return ThrowableHelper.toUnchecked(t);
    }
}
