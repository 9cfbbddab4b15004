package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySessionProvider;
import com.pf.common.utility.ClickDebouncer;

/**
 * Combines everything a hosted component needs from its screen.
 */
public interface ActivityHost extends DisposableHolder, ActivityProvider, BusySessionProvider, ClickDebouncer.Listener {
    boolean post(Runnable r);

    /** Shows the screen's spinner and returns it (a LoadingDialog); closing it ends every busy session. */
    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession showBusyIndicator();

    /** The same, closing by itself after timeoutMillis (0: never); the second argument names the work. */
    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession showBusyIndicator(long timeoutMillis, int textResId);
}
