/*
 * Turns the buttons of the look action dialog into toolbar actions for the long-pressed look:
 * toggling its favorite state, opening its detail, and leaving edit mode on cancel.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;

class LookActionHandler implements EditViewActivity.LookActionListener {
   final LookLongPressTask task;
   /**
    * Favorite state read when the dialog was shown. It decides whether the favorite button removes
    * the look or adds it.
    */
   final boolean favorite;

   LookActionHandler(LookLongPressTask task, boolean favorite) {
      this.task = task;
      this.favorite = favorite;
   }

   @Override
   public void onFavoriteAction() {
      if(this.favorite) {
         this.task.removeFromFavorite();
      } else {
         this.task.addToFavorite();
      }

   }

   @Override
   public void onDetailAction() {
      // The detail panel is opened only when it is not already open, so repeated taps do not show
      // it twice.
      if(!this.task.listener.toolbar.lookDetailPanel.isOpened()) {
         this.task.listener.toolbar.lookDetailPanel.setOpened(true);
         this.task.listener.toolbar.showLookDetail(this.task.listener.position);
      }

   }

   @Override
   public void onCancelAction() {
      if(this.task.listener.toolbar.getLooksAdapter().isEditMode()) {
         this.task.listener.toolbar.getLooksAdapter().setEditMode(false);
      }

   }
}
