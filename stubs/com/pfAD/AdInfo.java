// Stand-in for the outside ad library com.pfAD: what it knows of one ad unit. No ad network serves
// this app: a unit has an ad only when one of its network ids is set, and as nothing is ever loaded,
// nothing goes stale and needs a reload.
package com.pfAD;

public class AdInfo {
    private final boolean hasAd;

    public AdInfo(boolean hasAd) {
        this.hasAd = hasAd;
    }

    public boolean hasAd() {
        return hasAd;
    }

    public boolean needsReload() {
        return false;
    }
}
