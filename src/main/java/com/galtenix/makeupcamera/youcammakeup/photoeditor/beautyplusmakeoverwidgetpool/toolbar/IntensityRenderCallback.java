/*
 * Handles the end of an intensity render. The edited look becomes the toolbar's applied look, its
 * preview info (when present) and the shared makeup state are updated, and the toolbar's common
 * applied-look handling runs last.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;

class IntensityRenderCallback extends MakeupLooksBottomToolbar.ApplyLookCallback {
   final IntensityRenderTask task;

   IntensityRenderCallback(IntensityRenderTask task) {
      // ApplyLookCallback is an inner class of the toolbar, so its constructor needs that toolbar
      // as the enclosing instance.
      task.callback.parent.toolbar.super();
      this.task = task;
   }

   @Override
   public void onSuccess(Object result) {
      this.onLookApplied((BeautifierTaskInfo)result);
   }

   @Override
   public void onLookApplied(BeautifierTaskInfo info) {
      this.task.callback.parent.toolbar.appliedLookData = this.task.editData;
      if(this.task.callback.parent.toolbar.appliedLookData.getPreviewInfo() != null) {
         this.task.callback.parent.toolbar.getPreviewController().setPreviewInfo(this.task.callback.parent.toolbar.appliedLookData.getPreviewInfo());
      }

      MakeupStateHolder.update(this.task.callback.parent.toolbar.appliedLookData);
      super.onLookApplied(info);
   }
}
