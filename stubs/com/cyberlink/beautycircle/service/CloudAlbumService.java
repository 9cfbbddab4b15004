// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the cloud album backup. There is no cloud service here, so backup is off and the storage is never full.
package com.cyberlink.beautycircle.service;

public final class CloudAlbumService {
    private CloudAlbumService() {
    }

    public static boolean isBackupEnabled() {
        return false;
    }

    public static boolean isStorageFull() {
        return false;
    }
}
