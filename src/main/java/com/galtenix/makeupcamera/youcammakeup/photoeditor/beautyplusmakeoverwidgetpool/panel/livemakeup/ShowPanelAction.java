/*
 * Runs when the panel's pending work completes. It loads the slide-and-fade-in animator with the
 * panel's activity, targets the laid-out root view and adds an AnimationEndListener, which tells
 * the panel to dismiss its button when the animation ends. It then starts the animation and makes
 * the view visible again.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import io.reactivex.functions.Action;

// Starts the enter animation on the view and makes it visible.
class ShowPanelAction implements Action {
    
    final LayoutChangeListener listener;
    
    final View view;
    ShowPanelAction(LayoutChangeListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }
    
    @Override
    public void run() throws Exception {
        Animator enterAnim = AnimatorInflater.loadAnimator(listener.panel.getActivity(), R.animator.panel_slide_fade_in_top);
        enterAnim.setTarget(view);
        // The end listener reaches the panel and its alive filter through this action's
        // LayoutChangeListener.
        enterAnim.addListener(new AnimationEndListener(ShowPanelAction.this));
        enterAnim.start();

        // now appear
        view.setVisibility(View.VISIBLE);
    }
}
