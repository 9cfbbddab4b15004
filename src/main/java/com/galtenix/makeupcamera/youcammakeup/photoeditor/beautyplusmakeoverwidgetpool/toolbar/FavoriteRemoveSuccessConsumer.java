/*
 * Completes a favorite removal after the looks adapter has reloaded: the loaded result goes into
 * the adapter, then the toolbar either reloads all looks or shifts the selection to fit the
 * shorter list. LookLongPressTask.removeFavoriteAt captures both positions before the reload and
 * subscribes this consumer. The toolbar is reached through the task's touch listener.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

class FavoriteRemoveSuccessConsumer implements Consumer {
   final LookLongPressTask task;
   final int position;
   final int selectedPosition;
   /**
    * Set from the removed look's isUserLook value. True takes the branch that adjusts the
    * selection instead of reloading the looks.
    */
   final boolean refresh;

   FavoriteRemoveSuccessConsumer(LookLongPressTask task, int position, int selectedPosition, boolean refresh) {
      this.task = task;
      this.position = position;
      this.selectedPosition = selectedPosition;
      this.refresh = refresh;
   }

   @Override
   public void accept(Object result) throws Exception {
      this.onFavoriteRemoveSuccess((LooksImageAdapter.LoadResult)result);
   }

   public void onFavoriteRemoveSuccess(LooksImageAdapter.LoadResult result) throws Exception {
      Log.debug("MakeupLooksBottomToolbar", "onFavoriteRemoved succeed for position: " + this.position);
      this.task.listener.toolbar.getLooksAdapter().applyLoadResult(result);
      if(!this.refresh) {
         this.task.listener.toolbar.reloadLooks();
         // Edit mode is left once no editable item remains, so the panel does not stay in edit
         // mode with nothing to edit.
         if(this.task.listener.toolbar.getLooksAdapter().isEditMode() && !this.task.listener.toolbar.getLooksAdapter().hasEditableItems()) {
            this.task.listener.toolbar.exitEditMode();
         }

         this.task.listener.toolbar.refreshPanel(true);
         MakeupLooksBottomToolbar.scrollToSelectedLook(this.task.listener.toolbar, true);
      } else {
         // Removing the selected look falls back to the original look at index 0. A selection
         // after the removed one moves down by one (removed 2, selected 5 becomes 4). A selection
         // before it is left as is.
         if(this.selectedPosition == this.position) {
            MakeupLooksBottomToolbar.startApplyLook(this.task.listener.toolbar, "default_original_looks", null, false);
            this.task.listener.toolbar.getLooksAdapter().setSelectedPosition(0);
         } else if(this.selectedPosition > this.position) {
            this.task.listener.toolbar.getLooksAdapter().setSelectedPosition(this.selectedPosition - 1);
         }

         if(this.task.listener.toolbar.getLooksAdapter().isEditMode() && !this.task.listener.toolbar.getLooksAdapter().hasEditableItems()) {
            this.task.listener.toolbar.exitEditMode();
         }

         this.task.listener.toolbar.getLooksAdapter().refresh();
         this.task.listener.toolbar.refreshPanel(true);
         MakeupLooksBottomToolbar.scrollToSelectedLook(this.task.listener.toolbar, true);
      }

   }
}
