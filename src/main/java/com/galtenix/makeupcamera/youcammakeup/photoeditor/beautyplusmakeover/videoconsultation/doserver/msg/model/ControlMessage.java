package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the other side to show the same makeup: the feature type and the SKUs applied for it.
 */
public class ControlMessage extends VideoMessage {
    public String type = "";
    public List<SkuAttribute> skus = new ArrayList<>();

    /** One applied SKU, with the pattern, item and sub-palette chosen for it. */
    public static class SkuAttribute {
        public String type = "";
        public String subtype = "";
        public String skuGuid = "";
        public String skuItemGuid = "";
        public String patternGuid = "";
        public String subPalette = "";
    }
}
