// Stand-in for the outside library com.perfectcorp.utility: reads the common parameters of the app's deep links.
package com.perfectcorp.utility;

import android.net.Uri;

public final class DeepLinkParser {

    private DeepLinkParser() {
    }

    /** The parameters of a deep link; missing ones are "". */
    public static class Params {
        public final String backTarget;
        public final String sourceType;
        public final String sourceId;

        Params(String backTarget, String sourceType, String sourceId) {
            this.backTarget = backTarget;
            this.sourceType = sourceType;
            this.sourceId = sourceId;
        }
    }

    public static Params parse(Uri uri) {
        return new Params(param(uri, "BackTarget"), param(uri, "SourceType"), param(uri, "SourceId"));
    }

    private static String param(Uri uri, String name) {
        String value = uri != null && uri.isHierarchical() ? uri.getQueryParameter(name) : null;
        return value != null ? value : "";
    }
}
