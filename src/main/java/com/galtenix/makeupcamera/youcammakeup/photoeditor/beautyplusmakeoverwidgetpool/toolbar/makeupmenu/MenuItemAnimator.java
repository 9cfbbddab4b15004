package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import android.support.v7.widget.DefaultItemAnimator;
import android.view.animation.Interpolator;

/**
 * Animates the menu's groups opening and folding, and tells a listener once all of a change's
 * animations are done.
 */
public class MenuItemAnimator extends DefaultItemAnimator {
    public interface FinishedListener {
        void onAnimationsFinished();
    }

    private FinishedListener finishedListener;

    // The default animations run; they take no interpolator.
    public MenuItemAnimator(Interpolator interpolator) {
    }

    // Told when the animations running now (or the next ones, when none run) are done; null stops it.
    public void setFinishedListener(final FinishedListener listener) {
        this.finishedListener = listener;
        if (listener != null) {
            isRunning(() -> {
                if (finishedListener == listener) {
                    listener.onAnimationsFinished();
                }
            });
        }
    }
}
