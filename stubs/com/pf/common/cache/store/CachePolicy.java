// Stand-in for the outside library com.pf.common: whether cached data should be refreshed from the network.
package com.pf.common.cache.store;

public final class CachePolicy {

    public static final class Builder {
        private boolean refresh;

        public Builder refresh(boolean refresh) {
            this.refresh = refresh;
            return this;
        }

        public CachePolicy build() {
            return new CachePolicy(refresh);
        }
    }

    public final boolean refresh;

    private CachePolicy(boolean refresh) {
        this.refresh = refresh;
    }
}
