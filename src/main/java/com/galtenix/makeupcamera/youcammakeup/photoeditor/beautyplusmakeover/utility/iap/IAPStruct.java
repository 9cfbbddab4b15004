package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import com.pf.common.annotation.JsonModel;

import java.util.List;

/**
 * The messages between the app and its web store page: events the app sends (an event id and
 * what it carries) and the requests the page's script makes.
 */
public final class IAPStruct {
    private IAPStruct() {
    }

    @JsonModel
    public static class BCEventAppRequest {
        public String eid;
        public Object payload;
    }

    /** Whether the user has bought anything, and the purchase state in words. */
    @JsonModel
    public static class PayloadIapState {
        public final boolean purchased;
        public final String state;

        public PayloadIapState(boolean purchased, String state) {
            this.purchased = purchased;
            this.state = state;
        }
    }

    @JsonModel
    public static class BCEventItemInfoRequest {
        public String eid;
        public List<PayloadItemInfo> payload;
    }

    /** A store item's price, and whether it can be bought. */
    @JsonModel
    public static class PayloadItemInfo {
        public final String guid;
        public final String price;
        public final boolean available;

        public PayloadItemInfo(String guid, String price, boolean available) {
            this.guid = guid;
            this.price = price;
            this.available = available;
        }
    }

    /** The page asks for an item (a look's guid) to be downloaded; eid names the answer. */
    @JsonModel
    public static class DownloadItemResponse {
        public String item;
        public String eid;
        public String type;
    }

    /** The page asks for a bought item to be tried on, in the camera or on a photo. */
    @JsonModel
    public static class UseItemResponse {
        public String item;
        public String mode;
    }

    /** The page asks for an item to be tried before buying it. */
    @JsonModel
    public static class FreeTryResponse {
        public String item;
        public String mode;
    }
}
