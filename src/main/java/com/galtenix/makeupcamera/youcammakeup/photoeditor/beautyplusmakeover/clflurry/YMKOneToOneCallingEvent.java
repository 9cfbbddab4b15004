package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * A one-to-one call being placed; it reports the page the call was started from.
 */
public class YMKOneToOneCallingEvent extends BaseEvent {

    /** The page a call was started from. */
    public enum PreviousPage {
        ONE_TO_ONE("one_to_one"), BA_NO_ONLINE("ba_no_online");

        public final String name;

        PreviousPage(String name) {
            this.name = name;
        }
    }

    /** Set right before a call starts, read when the call event is sent. */
    public static volatile String previousPage = "";

    public YMKOneToOneCallingEvent(String operation) {
        super("YMK_1to1_Calling");
        put("operation", operation != null ? operation : "");
        put("previous_page", previousPage);
    }
}
