/*
 * Connects the shine-removal slider to its stored edit value. It tells the shared slider base
 * which beauty mode, stylist option and analytics event belong to this feature, and converts
 * between the stored integer and the float the slider reads.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

public class ShineRemovalPanel extends SliderPanelBase {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SHINE_REMOVAL;
    }

    @Override
    Stylist.StylistOption getStylistOption() {
        return Stylist.getInstance().shineRemovalOption;
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.ShineRemoval).send();
    }

    @Override
    protected float readValue(DataEditCenter dataEditCenter) {
        // A null edit center or a negative stored value both read as 0, so a stored -1 shows as 0f
        // and a stored 35 as 35f.
        if(dataEditCenter != null && dataEditCenter.getShineRemoval() >= 0){
            return dataEditCenter.getShineRemoval();
        }else{
            return 0f;
        }
    }

    @Override
    protected void writeValue(DataEditCenter dataEditCenter, int value) {
        dataEditCenter.setShineRemoval(value);
    }

}
