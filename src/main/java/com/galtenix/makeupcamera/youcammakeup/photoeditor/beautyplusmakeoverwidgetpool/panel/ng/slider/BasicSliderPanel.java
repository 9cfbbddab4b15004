package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.reactivex.Single;

/**
 * A face or eye tool of the editor's basic menu (face reshaper, nose contour, eye enlarger, eye bag
 * removal, eye sparkle): one centred slider whose value is the tool's strength in the edit data.
 * Each change renders the photo with it and keeps the result as the photo's step.
 */
public abstract class BasicSliderPanel extends SliderFeaturePanel {

    @Override
    Stylist.StylistOption getStylistOption() {
        return Stylist.StylistOption.of(getBeautyMode());
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(getBeautyMode().getEventFeature()).send();
    }

    // A tool never moved (the edit data gives -1) reads as 0, the middle of the slider; a value
    // set below the middle stays.
    @Override
    protected float readValue(DataEditCenter dataEditCenter) {
        int value = dataEditCenter != null ? dataEditCenter.getSlider(getBeautyMode()) : 0;
        return value != -1 ? value : 0;
    }

    @Override
    protected void writeValue(DataEditCenter dataEditCenter, int value) {
        dataEditCenter.setSlider(getBeautyMode(), value);
    }

    // Renders the edit data as it stands; the result is saved as a step (defaultCallback).
    @Override
    protected Single<BeautifierTaskInfo> observeTasks() {
        logFeatureEvent();
        final ListenableFuture<BeautifierTaskInfo> task = applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(
                new DataEditCenter(getEditData()), BeautifierTaskInfo.builder().withDefaults().build())
                .setStylistOption(getStylistOption())
                .build());
        return Single.create(emitter -> Futures.addCallback(task, new FutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(BeautifierTaskInfo info) {
                emitter.onSuccess(info);
            }

            @Override
            public void onFailure(Throwable t) {
                emitter.tryOnError(t);
            }
        }, MoreExecutors.directExecutor()));
    }
}
