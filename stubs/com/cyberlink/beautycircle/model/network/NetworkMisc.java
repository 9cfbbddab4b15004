// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the service's miscellaneous settings, known once it was asked; null until then.
package com.cyberlink.beautycircle.model.network;

public final class NetworkMisc {
    /** The settings last received from the service; no service answers here, so it stays null. */
    public static volatile Misc misc;

    private NetworkMisc() {
    }

    public static class Misc {
        /** The page that turns a url into a QR code image. */
        public String qrCode;
    }
}
