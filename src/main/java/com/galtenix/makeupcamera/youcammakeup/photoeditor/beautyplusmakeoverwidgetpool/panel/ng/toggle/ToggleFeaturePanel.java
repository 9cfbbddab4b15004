/*
 * Shared base for switch panels that turn one beauty feature on or off. When the activity is
 * created it builds the switch, registers a status observer and either loads the stored flag or
 * resets it. Each user toggle writes the flag and sends an auto-applied stylist request carrying
 * the subclass's task info and option. Undo and redo refresh the switch, and the observer disables
 * the switch while the status manager reports activity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.toggle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SwitchUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;

import w.dialogs.BusyIndicatorDialog;

abstract class ToggleFeaturePanel extends EditingSessionPanel {

    private StatusListener statusListener;
    private SwitchUnit switchUnit;
    /**
     * This field is written only by the switch listener, so it holds the last state the user
     * picked, not states set through setSwitchChecked.
     */
    private boolean switchChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_beautify_switch, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run before the other two steps. It creates the listener that
        // registerListener registers and the switch that readValue and resetValue update through
        // setSwitchChecked.
        initViews();
        registerListener();

        if(hasValue(getEditData())){
            readValue(getEditData());
        }else{
            resetValue(getEditData());
        }
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent imageState) {
        super.onImageStateChanged(imageState);

        SessionState sessionState = imageState.getSessionState();
        // Only undo or redo events change the switch here; other image state changes leave it as
        // it is.
        if (!imageState.isUndoRedo()) {
            return;
        }

        // The presence check uses the session state's edit data, while the switch is loaded from
        // or reset on the panel's own edit data.
        if(!hasValue(sessionState.getDataEditCenter())){
            resetValue(getEditData());
        }else{
            readValue(getEditData());
        }
    }

    abstract boolean hasValue(DataEditCenter dataEditCenter);
    abstract void resetValue(DataEditCenter dataEditCenter);
    abstract void readValue(DataEditCenter dataEditCenter);
    // visibility of the manual editing button
    abstract int getFeatureIndex();
    abstract void writeValue(DataEditCenter dataEditCenter, boolean value);
    abstract Stylist.StylistOption getStylistOption();
    abstract BeautifierTaskInfo createTaskInfo();
    abstract void logFeatureEvent();

    protected void setSwitchChecked(boolean isChecked){
        switchUnit.setChecked(isChecked);
    }

    private void initViews() {
        statusListener = new StatusListener();
        findView(R.id.editingManualButton).setVisibility(getFeatureIndex());

        switchUnit = new SwitchUnit(findView(R.id.unit_switch_button_container)) {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The apply-event state is cleared before each user toggle. The flag is then
                // written first, because applyChange builds its request from a new DataEditCenter
                // made from the edit data, so the request carries the state just chosen.
                resetEventState();

                switchChecked = isChecked;
                writeValue(getEditData(), switchChecked);
                applyChange();
            }

        };
    }

    private void applyChange() {
        Stylist.StylistRequest stylistRequest = new Stylist.StylistRequest.StylistRequestBuilder(
                new DataEditCenter(getEditData()),
                createTaskInfo())
                .setAutoApply(true)
                .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .setStylistOption(getStylistOption())
                .build();
        applyStyle(stylistRequest);
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> applyCurrentStyle() {
        getEditData().setApplied(false);
        return super.applyCurrentStyle();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView keeps the status observer from reaching the
        // switch after the view is torn down.
        unregisterListener();

        super.onDestroyView();
    }

    private void registerListener() {
        StatusManager.getInstance().register(statusListener);
    }

    private void unregisterListener() {
        StatusManager.getInstance().unregister(statusListener);
    }

    private void updateSwitch(boolean isEnable) {
        switchUnit.setEnabled(isEnable);
    }

    /**
     * The SKU panel reports feature events through this callback, which forwards them to the
     * subclass's logFeatureEvent.
     */
    private final SkuPanel.SkuPanelListener skuListener = new SkuPanel.SkuPanelCallback() {
        @Override
        public void sendFeatureEvent() {
            logFeatureEvent();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }

    private static void resetEventState(){
        YMKApplyBaseEvent.reset();
    }

    private class StatusListener implements StatusManager.BooleanObserver {

        @Override
        public void onChanged(boolean isActive) {
            // The switch is enabled only while the status manager reports false, so it cannot be
            // toggled while isActive is true.
            updateSwitch(!isActive);
        }

    }

}
