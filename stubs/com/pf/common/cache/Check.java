// Stand-in for the outside library com.pf.common: what a cache entry asks before trusting itself (internal).
package com.pf.common.cache;

interface Check {
    boolean checkInvalid();

    void stored();

    void invalidated();
}
