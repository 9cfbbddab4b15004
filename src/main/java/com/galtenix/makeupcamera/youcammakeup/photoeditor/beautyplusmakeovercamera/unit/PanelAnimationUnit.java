/*
 * Slides one panel view vertically: it rests at translation 0 and sits off place at the caller's
 * distance. doEnter and doExit run their callback when the 250 ms move ends, or at once when the
 * slide is skipped. playExit moves the panel out with no callback.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/**
 * Slides a camera panel in from below and out again.
 */
public class PanelAnimationUnit {
    private static final long DURATION = 250L;

    private final Activity activity;
    private final View panel;

    public PanelAnimationUnit(Activity activity, View panel) {
        this.activity = activity;
        this.panel = panel;
    }

    /**
     * Parks the panel below its place, ready for doEnter.
     */
    public void init(float distance) {
        panel.setTranslationY(distance);
    }

    public void doEnter(float distance, Runnable onEntered, boolean withoutBottomBar) {
        // Any slide still running is stopped, so the new one starts from where the panel is now
        // rather than racing the old one.
        panel.animate().cancel();
        // Without the bottom bar there is nothing to slide over, so the panel just appears.
        if (withoutBottomBar) {
            panel.setTranslationY(0);
            onEntered.run();
            return;
        }
        // The panel jumps back to the distance first, so with distance 300 it always slides up 300
        // px to 0, even if it was partly in.
        panel.setTranslationY(distance);
        panel.animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's single animator keeps its listener for later animate() calls, so it
                // is cleared here so this callback does not run again after a later slide.
                panel.animate().setListener(null);
                onEntered.run();
            }
        }).start();
    }

    public void doExit(float distance, Runnable onExited, boolean withoutBottomBar) {
        panel.animate().cancel();
        // When the activity is finishing, there is no slide: the panel jumps out and the callback
        // runs at once.
        if (withoutBottomBar || activity.isFinishing()) {
            panel.setTranslationY(distance);
            onExited.run();
            return;
        }
        panel.animate().translationY(distance).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panel.animate().setListener(null);
                onExited.run();
            }
        }).start();
    }

    public void playExit(float distance) {
        panel.animate().cancel();
        // The listener is cleared here so that no earlier doEnter or doExit callback fires when
        // this slide ends.
        panel.animate().setListener(null).translationY(distance).setDuration(DURATION).start();
    }
}
