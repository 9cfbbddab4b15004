/*
 * Base for slider panels whose edits are applied by an asynchronous task that subclasses supply
 * through observeTasks. The slider built in setupSlider writes each user move into the edit data,
 * then subscribes to the task on the main thread and refreshes the slider when the task ends.
 * Values pass through ProgressConverter in both directions, between stored values and seek bar
 * positions, whose maximum is 200.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ColorHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ProgressConverter;

import com.pf.common.rx.RxSchedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Single;


public abstract class SliderFeaturePanel extends SliderPanelBase {

    protected abstract Single<BeautifierTaskInfo> observeTasks();

    @Override
    protected void applyProgress(int progress) {
        seekBarUnit.setProgress(ProgressConverter.toProgress(progress));
    }

    @Override
    protected void setupSlider() {
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {

            @Override
            protected void onProgressChanged(int progress, boolean fromUser, final boolean finished) {
                // Changes the user did not make, and any made while the panel is inactive, return
                // here, so they neither write values nor start a task.
                if (!fromUser || !SliderFeaturePanel.this.isActive()) {
                    return;
                }

                SliderPanelBase.beginChange();
                writeValue(getEditData(), ProgressConverter.toValue(progress));

                // The subscription is handed to addDisposable. doFinally refreshes the slider
                // whether the task succeeds or fails, passing !finished so that a drag still in
                // progress is told apart from a finished one. Errors go to the shared handler.
                addDisposable(observeTasks()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                SliderFeaturePanel.this.updateSlider(false, !finished);
                            }
                        })
                        .subscribe(Functions.emptyConsumer(), RxSchedulers.ERROR_HANDLER));
            }

            @Override
            protected void setProgressText(int value) {
                super.setProgressText(ProgressConverter.toValue(value));
            }
        };
        seekBarUnit.setWorkUnit(WorkUnits.forEditView(this)
                .onStart());
        // Comes back as 0 when the stored value is absent.
        final float value = readValue(getEditData());
        seekBarUnit.setProgressBackgroundColor(ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
        seekBarUnit.setMax(200);
        seekBarUnit.setProgress(ProgressConverter.toProgress((int) value));
        // Writing the value back stores 0 in place of a missing or negative value, so the edit
        // data and the slider agree from the start.
        writeValue(getEditData(), (int) value);
    }

}
