/*
 * Slider that re-applies the selected look at a new intensity. Each user change marks the editor
 * busy and obtains the look's base settings, either cached on the toolbar or loaded again. It then
 * passes them with the progress to IntensityBaseLookCallback. Changes the program makes are
 * ignored, and the slider is blocked while the toolbar reports that intensity cannot be adjusted.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.text.TextUtils;
import android.view.View;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LookApplyHelper;
import com.pf.common.futures.FutureUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;

class LookIntensitySlider extends SeekBarUnit.PrimarySeekBar {
   final MakeupLooksBottomToolbar toolbar;

   LookIntensitySlider(MakeupLooksBottomToolbar toolbar, View view) {
      super(view);
      this.toolbar = toolbar;
   }

   @Override
   protected void onProgressChanged(int progress, boolean fromUser, boolean tracking) {
      if(fromUser) {
         YMKApplyBaseEvent.recordSliderUsage();
         // isFinal is true when tracking has ended, such as on release, so only that step writes
         // history.
         this.loadAndApply(progress, !tracking);
      }

   }

   @Override
   protected boolean isBlocked() {
      return !this.toolbar.canAdjustIntensity();
   }

   private void loadAndApply(int progress, boolean isFinal) {
      MakeupLooksBottomToolbar.setEditorBusy(this.toolbar, true);
      String lookGuid = this.toolbar.appliedLookData.getLookGuid();
      ListenableFuture future;
      // Settings are loaded for the applied look when it differs from the cached base. They are
      // loaded for the initial look when no base guid is cached yet. Otherwise the cached base is
      // reused as an already completed future.
      if(!TextUtils.isEmpty(lookGuid) && !lookGuid.equals(this.toolbar.baseLookData.getLookGuid())) {
         future = LookApplyHelper.prepareOriginalLookSettingAsync(lookGuid);
      } else if(!TextUtils.isEmpty(this.toolbar.initialLookGuid) && TextUtils.isEmpty(this.toolbar.baseLookData.getLookGuid())) {
         future = LookApplyHelper.prepareOriginalLookSettingAsync(this.toolbar.initialLookGuid);
      } else {
         future = Futures.immediateFuture(this.toolbar.baseLookData);
      }

      // The callback runs only while both the toolbar fragment and its activity pass the access
      // check.
      ActivityUtils.HangUpFilter hangUpFilter = AccessChecker.allOf(AccessChecker.forFragment(this.toolbar), AccessChecker.forActivity(this.toolbar.getActivity()));
      FutureUtils.addCallback(future, AccessChecker.wrapCallback(hangUpFilter, new IntensityBaseLookCallback(this, progress, isFinal, hangUpFilter)));
   }
}
