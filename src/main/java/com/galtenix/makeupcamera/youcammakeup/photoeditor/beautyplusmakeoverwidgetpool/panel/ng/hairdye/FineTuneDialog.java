package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import android.app.Activity;
import android.app.Dialog;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;

/**
 * Fine tune of the dyed area (the photo's hair dye edit): the user brushes the hair mask on the
 * photo, then applies the dye over the tuned mask or leaves.
 */
final class FineTuneDialog extends Dialog {

    interface Callback {
        void onApply();
    }

    FineTuneDialog(Activity activity, int layout, DataEditCenter.EditData2 hairDye, final Callback callback) {
        super(activity);
        setContentView(layout);
        findViewById(R.id.fineTuneApply).setOnClickListener(v -> {
            callback.onApply();
            dismiss();
        });
        findViewById(R.id.fineTuneCancel).setOnClickListener(v -> dismiss());
    }
}
