// Stand-in for the outside library com.pf.common: reads the application's strings.
package com.pf.common.utility;

public final class ResUtils {

    private ResUtils() {
    }

    public static String getString(int id) {
        return ResourceUtils.getString(id);
    }
}
