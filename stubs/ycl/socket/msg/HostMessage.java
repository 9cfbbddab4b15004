// Stand-in for the outside library ycl.socket (video-calling socket messages): the host's try-on history model.
package ycl.socket.msg;

import java.util.List;

public final class HostMessage {

    private HostMessage() {
    }

    /** The makeup the host has applied so far, and the type shown last. */
    public static final class Info {
        public String currentType;
        public List<Makeup> makeups;
    }

    /** One applied makeup: its type and the sku, pattern and item it used. */
    public static final class Makeup {
        public String type;
        public String skuGuid;
        public String patternGuid;
        public String skuItemGuid;
    }
}
