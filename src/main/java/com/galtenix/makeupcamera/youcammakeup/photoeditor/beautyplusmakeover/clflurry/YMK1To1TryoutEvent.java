package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.pf.ymk.model.YMKFeatures;

/**
 * A makeup feature was tried on, or one of its product actions used, during a one-to-one video
 * consultation.
 */
public class YMK1To1TryoutEvent extends YMKTryoutEvent {

    public enum Operation {
        TRYOUT("tryout"), SHOP_NOW("shop_now"), FREE_GIFT("free_gift"), MORE_INFO("more_info"), ADD_CART("add_cart");

        public final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    /** Also reports whether the panel was in teaching mode and whether its user hosts the call. */
    public YMK1To1TryoutEvent(YMKFeatures.EventFeature feature, BaseLiveMakeupPanel.PanelButtonController controller, Operation operation) {
        super(feature, Page.LIVE_CAM);
        put("operation", operation != null ? operation.name : "");
        put("teaching_mode", controller != null && controller.isTeachingMode());
        put("host", controller != null && controller.isHost());
    }
}
