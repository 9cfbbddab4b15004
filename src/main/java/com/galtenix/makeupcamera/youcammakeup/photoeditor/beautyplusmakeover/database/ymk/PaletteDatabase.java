package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk;

/**
 * The palette table, reachable under the name callers use.
 */
public final class PaletteDatabase {
    private PaletteDatabase() {
    }

    public static final class PaletteInfoDao extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao {
        private PaletteInfoDao() {
        }
    }
}
