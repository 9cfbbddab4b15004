package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

class MakeupLooksBottomToolbar$13$1$3 implements Consumer {
   final MakeupLooksBottomToolbar$13$1 task;
   final int position;

   MakeupLooksBottomToolbar$13$1$3(MakeupLooksBottomToolbar$13$1 task, int position) {
      this.task = task;
      this.position = position;
   }

   @Override
   public void accept(Object error) throws Exception {
      this.onFavoriteRemoveError((Throwable)error);
   }

   /**
    * Only logs the error. The adapter is not refreshed and the selection is not adjusted.
    */
   public void onFavoriteRemoveError(Throwable error) throws Exception {
      Log.e("MakeupLooksBottomToolbar", "onFavoriteRemoved error for position: " + this.position + ", with error: ", error);
   }
}
