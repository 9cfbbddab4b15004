/*
 * Separates taps from long presses on look items. A down event schedules LookLongPressTask after a
 * 250 ms hold, and an up within that time cancels it and clicks the look. A cancel, or a move
 * outside the item's bounds plus touch slop, also cancels it. The listener never consumes events.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;

class LookItemTouchListener implements LooksImageAdapter.OnItemTouchListener {
   final MakeupLooksBottomToolbar toolbar;
   /**
    * Last event and item seen. LookLongPressTask reads them to rebuild touch events and to find
    * the look.
    */
   MotionEvent touchEvent;
   int position;
   private long downTime;
   private long holdDelay;
   private final Runnable longPressTask;

   LookItemTouchListener(MakeupLooksBottomToolbar toolbar) {
      this.toolbar = toolbar;
      this.holdDelay = 250L;
      this.position = -1;
      this.longPressTask = new LookLongPressTask(this);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event, int itemPosition) {
      this.touchEvent = event;
      this.position = itemPosition;
      // Every event overwrites touchEvent and position, which the long-press task reads.
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         this.downTime = System.currentTimeMillis();
         view.postDelayed(this.longPressTask, this.holdDelay);
      } else if(event.getAction() == MotionEvent.ACTION_UP) {
         // An up that arrives after 250 ms neither clicks nor cancels here.
         if(System.currentTimeMillis() - this.downTime < this.holdDelay) {
            view.removeCallbacks(this.longPressTask);
            MakeupLooksBottomToolbar.clickLook(this.toolbar, view, itemPosition);
         }
      } else if(event.getAction() == MotionEvent.ACTION_CANCEL || !this.isWithinSlop(view, event.getX(), event.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
         view.removeCallbacks(this.longPressTask);
      }

      return false;
   }

   private boolean isWithinSlop(View view, float x, float y, float slop) {
      float min = -slop;
      // Bounds are in the view's own coordinates, widened by slop. With width 100 and slop 8, x is
      // accepted from -8 up to, but not including, 108.
      return x >= min && y >= min && x < view.getRight() - view.getLeft() + slop && y < view.getBottom() - view.getTop() + slop;
   }
}
