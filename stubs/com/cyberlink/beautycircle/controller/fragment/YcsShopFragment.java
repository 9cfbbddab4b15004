// Stand-in for the outside library com.cyberlink.beautycircle (shop): the shop page; here only its handler of shop links.
package com.cyberlink.beautycircle.controller.fragment;

import android.net.Uri;

import com.cyberlink.beautycircle.utility.ShopSession;
import com.cyberlink.beautycircle.utility.js.UrlHandler;

public class YcsShopFragment {

    /** Takes over the shop's own links ("<scheme>://shop/..."); there is no shop to open them in. */
    public static class ShopUrlHandler implements UrlHandler {
        private final String scheme;
        private final ShopSession session;

        public ShopUrlHandler(String scheme, ShopSession session) {
            this.scheme = scheme;
            this.session = session;
        }

        public ShopSession getSession() {
            return session;
        }

        @Override
        public boolean handle(Uri uri) {
            return uri != null && scheme.equalsIgnoreCase(uri.getScheme()) && "shop".equalsIgnoreCase(uri.getHost());
        }
    }
}
