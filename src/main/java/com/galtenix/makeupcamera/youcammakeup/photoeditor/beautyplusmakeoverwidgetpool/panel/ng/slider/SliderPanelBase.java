package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.Log;

/**
 * A beautify tool set with one slider (shine removal, skin smoothener, teeth whitener): the
 * slider's value is written to the edit data, and the release of the slider renders it with the
 * tool's stylist option and records it in the photo's history.
 */
public abstract class SliderPanelBase extends EditingSessionPanel {
    // Set while a change renders; a release meanwhile is not rendered again.
    private static volatile boolean changing;

    protected SeekBarUnit seekBarUnit;

    // The value that the photo shows.
    private int shownValue;

    abstract Stylist.StylistOption getStylistOption();

    abstract void logFeatureEvent();

    protected abstract float readValue(DataEditCenter dataEditCenter);

    protected abstract void writeValue(DataEditCenter dataEditCenter, int value);

    static void beginChange() {
        changing = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_beautify_slider, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSlider();
    }

    protected void setupSlider() {
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                if (!fromUser || !isActive()) {
                    return;
                }
                writeValue(getEditData(), progress);
                if (!isTracking && !changing) {
                    beginChange();
                    render();
                }
            }
        };
        seekBarUnit.setMax(100);
        shownValue = (int) readValue(getEditData());
        seekBarUnit.setProgress((int) readValue(getEditData()));
    }

    // Sets the slider to a stored value without rendering it.
    protected void applyProgress(int progress) {
        seekBarUnit.setProgress(progress);
    }

    // The panel takes the user's changes only while it is on screen.
    protected boolean isActive() {
        return isResumed();
    }

    // The slider takes no drags while a change renders; the change settles when it is done.
    protected void updateSlider(boolean busy, boolean stillChanging) {
        changing = stillChanging;
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.unitSeekBar).setEnabled(!busy);
        }
    }

    private void render() {
        updateSlider(true, true);
        logFeatureEvent();
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()),
                BeautifierTaskInfo.builder().withDefaults().build())
                .setStylistOption(getStylistOption())
                .build(), new SettledCallback());
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return SkuPanel.SkuPanelListener.NONE;
    }

    // Saves the rendered value to the history, then lets the slider be dragged again.
    private final class SettledCallback extends ResultCallback<BeautifierTaskInfo> {
        @Override
        public void onSuccess(BeautifierTaskInfo info) {
            defaultCallback.onSuccess(info);
            shownValue = (int) readValue(getEditData());
            updateSlider(false, false);
        }

        @Override
        public void onFailure(Throwable t) {
            Log.w("SliderPanelBase", "render failed", t);
            writeValue(getEditData(), shownValue);
            applyProgress(shownValue);
            updateSlider(false, false);
        }
    }
}
