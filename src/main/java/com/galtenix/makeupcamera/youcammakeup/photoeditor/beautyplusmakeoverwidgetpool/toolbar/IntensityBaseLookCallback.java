/*
 * Receives the base look data loaded for an intensity change and caches it on the toolbar. When
 * that data belongs to the currently selected look, it builds an edit at the slider's progress and
 * queues its rendering. LookIntensitySlider creates one callback per progress change. Rendering
 * runs on the toolbar's executor through IntensityRenderTask, guarded by the same hang-up filter
 * as the load.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;

class IntensityBaseLookCallback extends ResultCallback {
   final ActivityUtils.HangUpFilter hangUpFilter;
   final LookIntensitySlider parent;
   final int progress;
   /**
    * True once the user has stopped dragging. Only then does the render task info include history.
    */
   final boolean isFinal;

   IntensityBaseLookCallback(LookIntensitySlider parent, int progress, boolean isFinal, ActivityUtils.HangUpFilter hangUpFilter) {
      this.parent = parent;
      this.progress = progress;
      this.isFinal = isFinal;
      this.hangUpFilter = hangUpFilter;
   }

   @Override
   public void onSuccess(Object result) {
      this.applyLook((DataEditCenter)result);
   }

   public void applyLook(DataEditCenter baseData) {
      // Cached before the guid check, so the slider's next change can compare against it and reuse
      // it without loading again.
      this.parent.toolbar.baseLookData = baseData;
      // Rendering happens only when the base guid is non-null and equals the selected item's guid,
      // ignoring case. Otherwise the data is just cached.
      if(baseData.getLookGuid() != null && this.parent.toolbar.getLooksAdapter().getSelectedItem() != null && baseData.getLookGuid().equalsIgnoreCase(this.parent.toolbar.getLooksAdapter().getSelectedItem().getGuid())) {
         MakeupSetting setting = VenusHelper.getMakeupSetting(baseData);
         DataEditCenter editData = VenusHelper.applySetting(baseData, VenusHelper.getInstance().adjustIntensity(setting, this.progress));
         editData.setIntensity(this.progress);
         BeautifierTaskInfo taskInfo;
         if(this.isFinal) {
            taskInfo = BeautifierTaskInfo.builder().withHistory().withViewUpdate().build();
         } else {
            taskInfo = BeautifierTaskInfo.builder().withViewUpdate().build();
         }

         Stylist.StylistRequest request = (new Stylist.StylistRequest.StylistRequestBuilder(editData, taskInfo)).setCallback(Stylist.getInstance().historyCallback).build();
         this.parent.toolbar.getExecutor().execute(AccessChecker.wrap(this.hangUpFilter, new IntensityRenderTask(this, request, editData)));
      }

   }

   @Override
   public void onFailure(Throwable e) {
      // A failed base look load is treated as impossible and rethrown as an AssertionError.
      throw new AssertionError(e);
   }
}
