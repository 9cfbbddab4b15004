// Stand-in for the outside library com.cyberlink.beautycircle (social network): the service endpoints the server announced; none without the network.
package com.cyberlink.beautycircle.model.network;

public final class NetworkMisc {

    /** Endpoints of the service; qrCode makes a QR code image for a URL. */
    public static final class Misc {
        public String qrCode;
    }

    /** Null until the service has announced its endpoints. */
    public static volatile Misc misc;

    private NetworkMisc() {
    }
}
