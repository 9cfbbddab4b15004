package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Listens for the end of the enter animation started by ShowPanelAction.
class AnimationEndListener extends AnimatorListenerAdapter {
    
    /**
     * The panel and its liveness filter are reached through action.listener.
     */
    final ShowPanelAction action;
    
    AnimationEndListener(ShowPanelAction action) {
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // only when the panel is still alive
        if (action.listener.filter.pass()) {
            // dismissButton runs only after the enter animation has fully finished, never while it
            // is still playing.
            action.listener.panel.dismissButton();
        }
    }
}
