/*
 * Shows the acne grade tip bubble at a point in the activity's window, and builds a new
 * PopupWindow on each call to show.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * What the acne grades mean, in a bubble whose bottom centre is at the given window point; a tap
 * outside closes it.
 */
public class GradeTipPopup {
    private final Activity activity;
    private final int x;
    private final int y;

    public GradeTipPopup(Activity activity, int x, int y) {
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    public void show() {
        View content = activity.getLayoutInflater().inflate(R.layout.popup_grade_tip, null);
        // Measuring first gives the content its natural size, which the offset below needs before
        // the popup is laid out. Without it the measured width and height would still be zero.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        content.setOnClickListener(v -> popup.dismiss());
        // Centres the bubble just above the point. For x 500, y 800 and content of 300 by 120, its
        // top left lands at 350, 680.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                x - content.getMeasuredWidth() / 2, y - content.getMeasuredHeight());
    }
}
