// Stand-in for the outside library com.pf.common: sums of dimension resources.
package com.pf.common.utility;

public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static float sum(int[] ids) {
        return ResourceUtils.getDimensionSum(ids);
    }
}
