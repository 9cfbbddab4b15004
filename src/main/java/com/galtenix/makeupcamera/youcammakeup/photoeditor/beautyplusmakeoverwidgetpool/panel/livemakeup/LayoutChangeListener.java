/*
 * Hides the panel's root view on its first layout and later shows it. The listener removes itself,
 * makes the view invisible, then waits on the panel's pendingCompletable on the main thread. The
 * wait is bound to a filter that drops it once the panel is gone and is registered with the
 * panel's disposables, so onDestroy cancels it. When the wait completes, ShowPanelAction animates
 * the view back in.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.view.View;

import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

// Hides the root view on its first layout, then shows it again with an animation.
class LayoutChangeListener implements View.OnLayoutChangeListener {

    final BaseLiveMakeupPanel panel;
    // tells whether the panel is still alive
    ActivityUtils.HangUpFilter filter;
    
    LayoutChangeListener(BaseLiveMakeupPanel panel) {
        this.panel = panel;
        this.filter = AccessChecker.of(panel);
    }
    
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // remove listener
        v.removeOnLayoutChangeListener(LayoutChangeListener.this);

        // Kept hidden until the pending work completes, so the panel is not seen before its
        // slide-in starts.
        v.setVisibility(View.INVISIBLE);

        panel.addDisposable(panel.pendingCompletable
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxHangUpCompletable.bind(filter))
            .subscribe(new ShowPanelAction(LayoutChangeListener.this, v), io.reactivex.internal.functions.Functions.emptyConsumer()));
    }
}
