package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk;

/**
 * The makeup tables, reachable under the names callers use.
 */
public final class YmkDatabase {
    private YmkDatabase() {
    }

    public static final class PatternInfoDao extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternInfoDao {
        private PatternInfoDao() {
        }
    }

    public static final class PatternPaletteInfoDao extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao {
        private PatternPaletteInfoDao() {
        }
    }
}
