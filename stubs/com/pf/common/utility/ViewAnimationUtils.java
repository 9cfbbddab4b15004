// Stand-in for the outside library com.pf.common: animation helpers.
package com.pf.common.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    // An AnimationListener whose methods do nothing until overridden.
    public abstract static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    // Plays the animation resource on the view.
    public static void startAnimation(View view, int animResId) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
    }
}
