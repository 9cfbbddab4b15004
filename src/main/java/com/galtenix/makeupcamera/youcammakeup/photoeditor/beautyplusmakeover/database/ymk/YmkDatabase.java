package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk;

import java.util.Arrays;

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
            // A value column that holds no number.
            private static final int UNSET = -1000;

            private final String patternGuid;
            private final String paletteGuid;
            private final int color;
            // The pair's columns after the two guids, as stored; what they mean depends on the
            // feature (the eyebrow mask's shape values, the colour picker's selection...).
            private final String[] columns;

            public PatternPalette(String patternGuid, String paletteGuid, int color) {
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.color = color;
                this.columns = new String[0];
            }

            public PatternPalette(String patternGuid, String paletteGuid, String... columns) {
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.color = com.pf.ymk.model.YMKPrimitiveData.DEFAULT_COLOR;
                this.columns = columns.clone();
            }

            // The number in the n-th value column (the three columns after the guids come first).
            private int value(int n, int unset) {
                int index = 3 + n;
                if (index >= columns.length) {
                    return unset;
                }
                try {
                    return Integer.parseInt(columns[index].trim());
                } catch (NumberFormatException e) {
                    return unset;
                }
            }

            // The eyebrow mask: arch, thickness, horizontal and vertical offset, shape, pattern
            // index, arch offset, thickness offset. Shape is -1 when unset, the others -1000.
            public int getArch() {
                return value(0, UNSET);
            }

            public int getThickness() {
                return value(1, UNSET);
            }

            public int getHorizontalOffset() {
                return value(2, UNSET);
            }

            public int getVerticalOffset() {
                return value(3, UNSET);
            }

            public int getShape() {
                return value(4, -1);
            }

            public int getPatternIndex() {
                return value(5, -1);
            }

            public int getArchOffset() {
                return value(6, UNSET);
            }

            public int getThicknessOffset() {
                return value(7, UNSET);
            }

            // The colour picker's choice: where it picked, the picked and highlight colours, the
            // brush size, threshold, darkness and lightness.
            public int getSelectionPosX() {
                return value(0, 0);
            }

            public int getSelectionPosY() {
                return value(1, 0);
            }

            public int getSelectionColor() {
                return value(2, 0);
            }

            // A two-colour hair dye's: which of the pattern's colours the palette's colours fill, a
            // comma list ("0, 1").
            public String getColorIndices() {
                return columns.length > 3 ? columns[3] : "";
            }

            public int getHighlightColor() {
                return value(3, 0);
            }

            public int getSize() {
                return value(4, 0);
            }

            public int getDarkness() {
                return value(6, 0);
            }

            public int getLightness() {
                return value(7, 0);
            }

            // A lipstick's shimmer and gloss: shimmer intensity, granularity, density, gloss and
            // the shimmer colour come after the colour picker's values.
            public int getShimmerIntensity() {
                return value(8, 0);
            }

            public int getShimmerGranularity() {
                return value(9, 0);
            }

            public int getShimmerDensity() {
                return value(10, 0);
            }

            public int getGloss() {
                return value(11, 0);
            }

            public int getShimmerColor() {
                return value(12, 0);
            }

            // A lipstick's shimmer and gloss as the colour picker set them, in the columns above.
            public static PatternPalette ofShimmer(int gloss, int intensity, int granularity, int density, int shimmerColor) {
                String[] columns = new String[16];
                Arrays.fill(columns, "");
                columns[11] = String.valueOf(intensity);
                columns[12] = String.valueOf(granularity);
                columns[13] = String.valueOf(density);
                columns[14] = String.valueOf(gloss);
                columns[15] = String.valueOf(shimmerColor);
                return new PatternPalette("", "", columns);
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
