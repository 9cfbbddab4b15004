// Stand-in for the outside library anim (the maker's animation helpers): the show and hide animations
// of a panel's pattern list, which slides in over the product info and out again.
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class Animations {
    private static final long DURATION = 200;

    private Animations() {
    }

    /** The list fades in and shows; the product info fades out. */
    public static Animator showAnimator(final View list, View button, final View info) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(list, View.ALPHA, 0f, 1f), ObjectAnimator.ofFloat(info, View.ALPHA, 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                list.setVisibility(View.VISIBLE);
            }
        });
        return set;
    }

    /** The list fades out and goes; the product info shows again. */
    public static Animator hideAnimator(final View list, View button, final View info) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(list, View.ALPHA, 1f, 0f), ObjectAnimator.ofFloat(info, View.ALPHA, 0f, 1f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                list.setVisibility(View.GONE);
            }
        });
        return set;
    }
}
