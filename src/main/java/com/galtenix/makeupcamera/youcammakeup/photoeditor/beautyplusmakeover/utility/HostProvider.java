/*
 * Exposes an ActivityHost through a single getter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;

public interface HostProvider {
    ActivityHost getActivityHost();
}
