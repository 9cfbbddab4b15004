/*
 * Binds the blemish-removal on/off switch to its Boolean in the edit data. It tells
 * ToggleFeaturePanel how to detect, read, reset and write that flag, and which beauty mode,
 * stylist option and analytics event go with it. It also builds task info that asks for a view
 * update and a history entry.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.toggle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

public class BlemishRemovalPanel extends ToggleFeaturePanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLEMISH_REMOVAL;
    }

    @Override
    protected int getFeatureIndex() {
        // The value goes unchanged to View.setVisibility on the manual editing button. 4 is
        // View.INVISIBLE, so the button is hidden but keeps its space in the layout.
        return 4;
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.BlemishRemoval).send();
    }

    @Override
    boolean hasValue(DataEditCenter dataEditCenter) {
        // A null Boolean means the flag was never set. The base panel then calls resetValue
        // instead of readValue, which stores false and unchecks the switch.
        return dataEditCenter != null && dataEditCenter.getBlemishRemoval() != null;
    }

    @Override
    void resetValue(DataEditCenter dataEditCenter) {
        dataEditCenter.setBlemishRemoval(false);
        setSwitchChecked(false);
    }

    @Override
    void readValue(DataEditCenter dataEditCenter) {
        setSwitchChecked(dataEditCenter.getBlemishRemoval());
    }

    @Override
    protected void writeValue(DataEditCenter dataEditCenter, boolean value) {
        dataEditCenter.setBlemishRemoval(value);
    }

    @Override
    Stylist.StylistOption getStylistOption() {
        return Stylist.getInstance().blemishRemovalOption;
    }

    @Override
    BeautifierTaskInfo createTaskInfo() {
        // The task applies the change, shows it and records a history step.
        return BeautifierTaskInfo.builder()
                .withViewUpdate()
                .withHistory()
                .build();
    }

}
