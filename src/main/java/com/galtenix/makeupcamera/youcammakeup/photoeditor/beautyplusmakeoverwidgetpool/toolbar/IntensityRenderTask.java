/*
 * Runs on the toolbar's executor to start a Stylist render for one intensity edit. It marks the
 * toolbar as rendering first, then hands the result to IntensityRenderCallback, which reads
 * editData and the toolbar back through this task.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.common.futures.FutureUtils;

class IntensityRenderTask implements Runnable {
   final IntensityBaseLookCallback callback;
   final Stylist.StylistRequest request;
   final DataEditCenter editData;

   IntensityRenderTask(IntensityBaseLookCallback callback, Stylist.StylistRequest request, DataEditCenter editData) {
      this.callback = callback;
      this.request = request;
      this.editData = editData;
   }

   @Override
   public void run() {
      MakeupLooksBottomToolbar.markRendering(this.callback.parent.toolbar, true);
      FutureUtils.addCallback(Stylist.getInstance().apply(this.request), new IntensityRenderCallback(this));
   }
}
