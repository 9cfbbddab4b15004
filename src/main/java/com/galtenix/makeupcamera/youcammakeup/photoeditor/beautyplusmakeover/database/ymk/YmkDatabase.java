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

    /**
     * A pattern and palette used together and the colour they show.
     */
    public static final class PatternPaletteInfo {
        // Stands for a pair that is not installed.
        public static final PatternPalette EMPTY = new PatternPalette("", "", com.pf.ymk.model.YMKPrimitiveData.DEFAULT_COLOR);

        private PatternPaletteInfo() {
        }

        public static final class PatternPalette {
            private final String patternGuid;
            private final String paletteGuid;
            private final int color;

            public PatternPalette(String patternGuid, String paletteGuid, int color) {
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.color = color;
            }

            public String getPatternGuid() {
                return patternGuid;
            }

            public String getPaletteGuid() {
                return paletteGuid;
            }

            public int getColor() {
                return color;
            }
        }
    }
}
