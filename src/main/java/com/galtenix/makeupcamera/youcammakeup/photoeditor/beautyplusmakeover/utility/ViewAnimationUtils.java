package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The animations the panels' flippers switch pages with: the new page fades in, the old one out.
 */
public final class ViewAnimationUtils {
    private static final long DURATION_MS = 200L;

    private ViewAnimationUtils() {
    }

    public static Animation inAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION_MS);
        return animation;
    }

    public static Animation outAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION_MS);
        return animation;
    }
}
