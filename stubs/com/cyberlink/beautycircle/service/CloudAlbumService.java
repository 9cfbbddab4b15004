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

    /** What goes with an uploaded photo: its original, its look and its description. */
    public static class ExtraUploadDesc {
        public String origPath;
        public String lookPath;
        public String metadata;

        @Override
        public String toString() {
            return new com.google.gson.Gson().toJson(this);
        }
    }
}
