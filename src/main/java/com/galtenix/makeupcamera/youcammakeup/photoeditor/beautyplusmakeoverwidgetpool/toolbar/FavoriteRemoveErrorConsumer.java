/*
 * Logs a failed favourite removal together with the position it was for.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

class FavoriteRemoveErrorConsumer implements Consumer {
   final LookLongPressTask task;
   final int position;

   FavoriteRemoveErrorConsumer(LookLongPressTask task, int position) {
      this.task = task;
      this.position = position;
   }

   @Override
   public void accept(Object error) throws Exception {
      // The cast assumes the stream delivers a Throwable; any other object would throw a
      // ClassCastException here.
      this.onFavoriteRemoveError((Throwable)error);
   }

   /**
    * Only logs the error. The adapter is not refreshed and the selection is not adjusted.
    */
   public void onFavoriteRemoveError(Throwable error) throws Exception {
      Log.e("MakeupLooksBottomToolbar", "onFavoriteRemoved error for position: " + this.position + ", with error: ", error);
   }
}
