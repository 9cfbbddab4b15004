package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySessionProvider;
import com.pf.common.utility.ClickDebouncer;

/**
 * Combines everything a hosted component needs from its screen.
 */
public interface ActivityHost extends DisposableHolder, ActivityProvider, BusySessionProvider, ClickDebouncer.Listener {
    boolean post(Runnable r);
}
