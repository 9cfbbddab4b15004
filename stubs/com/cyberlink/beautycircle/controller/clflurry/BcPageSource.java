// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the social page now shown.
package com.cyberlink.beautycircle.controller.clflurry;

public final class BcPageSource {
    public static String currentPage = "";

    private BcPageSource() {
    }
}
