/*
 * Connects the teeth-whitener slider to its stored edit value. It tells the shared slider base
 * which beauty mode, stylist option and analytics event belong to this feature, and converts
 * between the stored integer and the float the slider reads.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

public class TeethWhitenerPanel extends SliderPanelBase {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.TEETH_WHITENER;
    }

    @Override
    Stylist.StylistOption getStylistOption() {
        return Stylist.getInstance().teethWhitenerOption;
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.TeethWhitener).send();
    }

    @Override
    protected float readValue(DataEditCenter dataEditCenter) {
        // A null edit center or a negative stored value both read as 0, so a stored -1 shows as 0f
        // and a stored 35 as 35f.
        if(dataEditCenter != null && dataEditCenter.getTeethWhitener() >= 0){
            return dataEditCenter.getTeethWhitener();
        }else{
            return 0f;
        }
    }

    @Override
    protected void writeValue(DataEditCenter dataEditCenter, int value) {
        dataEditCenter.setTeethWhitener(value);
    }

}
