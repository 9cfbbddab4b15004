/*
 * Creates busy sessions, either for an id and index or with defaults.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

public interface BusySessionProvider {

    BusySession create(long id, int index);

    BusySession createDefault();
}
