// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the service's miscellaneous settings; here the content service's.
package com.cyberlink.beautycircle.model.network;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

public final class NetworkMisc {
    /** The service's settings: the content service answers the QR code of a url on its "/qrcode" page. */
    public static volatile Misc misc = new Misc(YMKNetworkAPI.getServerUrl() + "/qrcode");

    private NetworkMisc() {
    }

    public static class Misc {
        /** The page that turns a url into a QR code image. */
        public String qrCode;

        Misc(String qrCode) {
            this.qrCode = qrCode;
        }
    }
}
