// Stand-in for the outside library com.pf.ymk.model: the makeup primitives (colors, looks, effect modes).
package com.pf.ymk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class YMKPrimitiveData {

    private YMKPrimitiveData() {
    }

    // The colour shown where a palette gives none.
    public static final int DEFAULT_COLOR = 0xFF000000;

    // The texture shown for the "no colour" swatch.
    private static final String NONE_COLOR_TEXTURE = "none_color.png";

    public enum EffectMode {
        NONE, EFFECT
    }

    /**
     * How a brow is drawn: over the face's own brow (ORIGINAL) or as a designed brow (ART_DESIGN),
     * with the defaults the brow sliders start from. Intensity and shape run 0..100; arch,
     * thickness and the offsets run -100..100 with 0 as the pattern's own.
     */
    public enum EyebrowMode {
        ORIGINAL(0, 60, 0),
        ART_DESIGN(1, 60, 50);

        private static final int DEFAULT_3D_INTENSITY = 60;
        private static final int DEFAULT_3D_SHAPE = 50;

        private final int id;
        private final int defaultIntensity;
        private final int defaultShape;

        EyebrowMode(int id, int defaultIntensity, int defaultShape) {
            this.id = id;
            this.defaultIntensity = defaultIntensity;
            this.defaultShape = defaultShape;
        }

        // The mode id a pattern's mode info names.
        public int getId() {
            return id;
        }

        public int getDefaultIntensity() {
            return defaultIntensity;
        }

        public int getDefaultShape() {
            return defaultShape;
        }

        public int getDefault3dIntensity() {
            return DEFAULT_3D_INTENSITY;
        }

        public int getDefault3dShape() {
            return DEFAULT_3D_SHAPE;
        }

        public int getDefaultArch() {
            return 0;
        }

        public int getDefaultThickness() {
            return 0;
        }

        public int getDefaultHorizontalOffset() {
            return 0;
        }

        public int getDefaultVerticalOffset() {
            return 0;
        }

        // The arch and thickness offsets of a mask.
        public int getDefaultOffset() {
            return 0;
        }
    }

    // Where a pattern or palette came from.
    public enum SourceType {
        DEFAULT, DOWNLOAD, CUSTOM, MAKEUP_PREMIUM, MAKEUP_COLLECTION
    }

    public enum FoundationIntensityMode {
        NORMAL, STRONG;

        // The user sets the strength of a normal foundation; a strong one stays as it is.
        public boolean isAdjustable() {
            return this == NORMAL;
        }
    }

    public enum LipstickType {
        NONE, GLOSS, MATTE, HOLOGRAPHIC;

        // Names match ignoring case; unknown names give NONE.
        public static LipstickType from(String name) {
            for (LipstickType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }

        public static LipstickType fromName(String name) {
            return from(name);
        }

        // The lower-case name the templates use.
        public String getKey() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public String getValue() {
            return getKey();
        }

        public String getTypeName() {
            return getKey();
        }

        // The finish of a lipstick pattern: its guid names it (say "holographic"), else none.
        public static LipstickType getByPatternId(String patternId) {
            return from(patternId);
        }

        // The mask a swatch of the finish is drawn with; empty for NONE.
        public String getMaskPath() {
            return this == NONE ? "" : getKey() + "_mask.png";
        }

        // The texture of the finish, e.g. "holographic.png"; empty for NONE.
        public String getTextureName() {
            return this == NONE ? "" : getKey() + ".png";
        }

        // What the colour picker offers for the finish: the engine draws every finish but none,
        // shimmer on a holographic one and gloss on a glossy one.
        public boolean isSupported() {
            return this != NONE;
        }

        public boolean isShimmerSupported() {
            return this == HOLOGRAPHIC;
        }

        public boolean isGlossSupported() {
            return this == GLOSS;
        }
    }

    // The glitter drawn over a holographic lipstick swatch, and its gloss mask.
    public static String getOverlayTextureName() {
        return "holographic_overlay.png";
    }

    public static String getGlossMaskPath() {
        return "gloss_mask.png";
    }

    public static boolean isHolographic(String key) {
        return isHolographicType(key);
    }

    public static String getNoneColorTextureName() {
        return NONE_COLOR_TEXTURE;
    }

    public static boolean isHolographicType(LipstickType type) {
        return type == LipstickType.HOLOGRAPHIC;
    }

    // The same test for a pattern guid or type key, as the palettes hold them.
    public static boolean isHolographicType(String key) {
        return key != null && isHolographicType(LipstickType.from(key));
    }

    /**
     * A lipstick finish (its type) by name.
     */
    public static class LipstickStyle {
        private final LipstickType type;
        private final Style style;

        // How a lipstick of several colours lays them: blended (ombre) or upper and lower lip.
        public enum Style {
            NONE, OMBRE, UPPER_LOWER
        }

        public LipstickStyle(LipstickType type) {
            this(type, Style.NONE);
        }

        public LipstickStyle(LipstickType type, Style style) {
            this.type = type != null ? type : LipstickType.NONE;
            this.style = style != null ? style : Style.NONE;
        }

        public LipstickType getType() {
            return type;
        }

        public Style getStyle() {
            return style;
        }

        public String getName() {
            return type.name().toLowerCase(java.util.Locale.US);
        }

        // A finish is known by its name.
        public String getGuid() {
            return getName();
        }
    }

    /**
     * A palette known by its guid.
     */
    public static class Palette {
        public static final Palette NONE = new Palette("");

        private final String guid;

        public Palette(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * A pattern known by its guid.
     */
    public static class Pattern {
        public static final Pattern NONE = new Pattern("");

        private final String guid;

        public Pattern(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }

        // The blend of a two-colour (ombre) pattern; -1 where the pattern has none.
        private float ombreRange = -1f;
        private float ombreLineOffset = -1f;

        public float getOmbreRange() {
            return ombreRange;
        }

        public float getOmbreLineOffset() {
            return ombreLineOffset;
        }

        // The engine's pattern table fills these in; a bare pattern has no name or thumbnail.
        private String name = "";
        private String thumbnailPath = "";
        private SourceType sourceType = SourceType.DEFAULT;
        private boolean isNew;

        public String getName() {
            return name;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public boolean isNew() {
            return isNew;
        }

        // A pattern the user made (say, a custom wig).
        public boolean isCustom() {
            return sourceType == SourceType.CUSTOM;
        }

        // Whether the engine can draw the pattern; only its own pattern table marks one it can't.
        public SupportMode getSupportMode() {
            return SupportMode.SUPPORTED;
        }

        // How a wig pattern is drawn; a bare pattern is a plain wig.
        public WigModelMode getWigModelMode() {
            return WigModelMode.NORMAL;
        }

        // A lipstick pattern's finish, named by its guid (e.g. "matte").
        public LipstickStyle getType() {
            return new LipstickStyle(LipstickType.from(guid));
        }

        // A brow pattern drawn flat over the face's own brow: the engine stand-in builds no 3D
        // brow models.
        public Brow3dInfo getBrow3dInfo() {
            return Brow3dInfo.FLAT;
        }

        public ModeInfo getModeInfo() {
            return new ModeInfo(EyebrowMode.ORIGINAL.getId());
        }
    }

    /** Whether a brow pattern is a 3D one. */
    public static final class Brow3dInfo {
        public static final Brow3dInfo FLAT = new Brow3dInfo(false);

        private final boolean enabled;

        public Brow3dInfo(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The EyebrowMode a pattern is drawn in, by id. */
    public static final class ModeInfo {
        private final int modeId;

        public ModeInfo(int modeId) {
            this.modeId = modeId;
        }

        public int getModeId() {
            return modeId;
        }
    }

    /**
     * A colour palette with its colours.
     */
    public static class PrimitiveColorPalette extends Palette {
        public static final PrimitiveColorPalette DEFAULT = new PrimitiveColorPalette("", Collections.<ColorValues>emptyList());

        private List<ColorValues> colors;
        private List<Integer> colorIndices = new ArrayList<>();
        private String skuGuid = "";

        public PrimitiveColorPalette(String guid, List<ColorValues> colors) {
            super(guid);
            this.colors = new ArrayList<>(colors);
        }

        // The SKU the palette comes with; empty for a built-in one.
        public String getSkuGuid() {
            return skuGuid;
        }

        public void setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid != null ? skuGuid : "";
        }

        public List<ColorValues> getColors() {
            return Collections.unmodifiableList(colors);
        }

        public void setColors(List<ColorValues> colors) {
            this.colors = new ArrayList<>(colors);
        }

        public int getColorCount() {
            return colors.size();
        }

        // Which colours of the palette are in use, by index.
        public List<Integer> getColorIndices() {
            return Collections.unmodifiableList(colorIndices);
        }

        public void setColorIndices(List<Integer> indices) {
            this.colorIndices = new ArrayList<>(indices);
        }

        // Sets the intensity of each colour, in colour order; extra values are ignored.
        public void setIntensities(List<Integer> intensities) {
            for (int i = 0; i < colors.size() && i < intensities.size(); ++i) {
                colors.get(i).setIntensity(intensities.get(i));
            }
        }
    }

    public enum SupportMode {
        SUPPORTED, UNSUPPORTED;

        public boolean isSupported() {
            return this == SUPPORTED;
        }
    }

    /**
     * A makeup pattern with the number of colours it takes.
     */
    public static class PrimitivePattern extends Pattern {
        public static final PrimitivePattern DEFAULT = new PrimitivePattern("", 1);
        // The "original" row of a pattern list: it stands for the pattern the edit already has.
        public static final PrimitivePattern ORIGINAL = new PrimitivePattern("original", 1);

        private final int colorCount;
        private final PatternInfo patternInfo;
        private final String thumbnail;

        public PrimitivePattern(String guid, int colorCount) {
            this(guid, colorCount, guid, "");
        }

        public PrimitivePattern(String guid, int colorCount, String name, String thumbnail) {
            super(guid);
            this.colorCount = colorCount;
            this.patternInfo = new PatternInfo(name);
            this.thumbnail = thumbnail != null ? thumbnail : "";
        }

        public int getColorCount() {
            return colorCount;
        }

        // A two-colour hair dye's ombre: -1 where the pattern sets none (these patterns carry none).
        public float getOmbreRange() {
            return -1f;
        }

        public float getOmbreLineOffset() {
            return -1f;
        }

        public PatternInfo getPatternInfo() {
            return patternInfo;
        }

        public String getName() {
            return patternInfo.getName();
        }

        public String getThumbnail() {
            return thumbnail;
        }

        // A pattern that names a guid is a real one; the default stands for none.
        public PatternType getPatternType() {
            return getGuid().isEmpty() ? PatternType.NO : PatternType.YES;
        }

        // The stand-in's patterns take their colours from the palettes linked to them: none keeps
        // a palette inside.
        public PaletteConfig getPaletteConfig() {
            return new PaletteConfig(false);
        }
    }

    public static class PaletteConfig {
        private final boolean innerPalette;

        public PaletteConfig(boolean innerPalette) {
            this.innerPalette = innerPalette;
        }

        public boolean isInnerPalette() {
            return innerPalette;
        }
    }

    /**
     * The colour an accessory is tinted with (NONE keeps the accessory's own); for a 3D brow
     * pattern, the shape its mask starts with: arch, thickness, offsets, shape, the mask's index
     * and whether its two sides are symmetric or locked.
     */
    public static class Mask {
        public static final Mask NONE = new Mask(0);

        private final int color;
        private int arch;
        private int thickness;
        private int horizontalOffset;
        private int verticalOffset;
        private int shape = EyebrowMode.ORIGINAL.getDefault3dShape();
        private int patternIndex;
        private boolean symmetric;
        private boolean lockedSetting;
        private int archOffset;
        private int thicknessOffset;

        public Mask(int color) {
            this.color = color;
        }

        public Mask(int arch, int thickness, int horizontalOffset, int verticalOffset, int shape, int patternIndex,
                    boolean symmetric, boolean lockedSetting, int archOffset, int thicknessOffset) {
            this(0);
            this.arch = arch;
            this.thickness = thickness;
            this.horizontalOffset = horizontalOffset;
            this.verticalOffset = verticalOffset;
            this.shape = shape;
            this.patternIndex = patternIndex;
            this.symmetric = symmetric;
            this.lockedSetting = lockedSetting;
            this.archOffset = archOffset;
            this.thicknessOffset = thicknessOffset;
        }

        public int getColor() {
            return color;
        }

        public int getArch() {
            return arch;
        }

        public int getThickness() {
            return thickness;
        }

        public int getHorizontalOffset() {
            return horizontalOffset;
        }

        public int getVerticalOffset() {
            return verticalOffset;
        }

        public int getShape() {
            return shape;
        }

        public int getPatternIndex() {
            return patternIndex;
        }

        public boolean isSymmetric() {
            return symmetric;
        }

        public boolean isLockedSetting() {
            return lockedSetting;
        }

        public int getArchOffset() {
            return archOffset;
        }

        public int getThicknessOffset() {
            return thicknessOffset;
        }
    }

    /** A wig drawn as is, or one whose model comes coloured. */
    public enum WigModelMode {
        NORMAL, COLORED
    }

    /** Whether a pattern is a real one (YES) or stands for none (NO). */
    public enum PatternType {
        YES, NO
    }

    /**
     * The descriptive part of a pattern: its name.
     */
    public static class PatternInfo {
        private final String name;

        public PatternInfo(String name) {
            this.name = name != null ? name : "";
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A makeup color (ARGB) with the intensity it is applied at.
     */
    public static class ColorValues {
        private int color;
        private int intensity;
        private int shineIntensity;
        private boolean shimmerEnabled;
        private int shimmerIntensity;
        private String textureFolder = "";
        private String textureName = "";

        public ColorValues(int color) {
            this(color, 0);
        }

        public ColorValues(int color, int intensity) {
            this.color = color;
            this.intensity = intensity;
        }

        public ColorValues(ColorValues other) {
            this(other.color, other.intensity);
            this.shineIntensity = other.shineIntensity;
            this.shimmerEnabled = other.shimmerEnabled;
            this.shimmerIntensity = other.shimmerIntensity;
            this.textureFolder = other.textureFolder;
            this.textureName = other.textureName;
        }

        public int getRed() {
            return android.graphics.Color.red(getColor());
        }

        public int getGreen() {
            return android.graphics.Color.green(getColor());
        }

        public int getBlue() {
            return android.graphics.Color.blue(getColor());
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        // The colour intensity is the intensity the colour is applied at.
        public void setColorIntensity(int intensity) {
            this.intensity = intensity;
        }

        public int getShineIntensity() {
            return shineIntensity;
        }

        public void setShineIntensity(int shineIntensity) {
            this.shineIntensity = shineIntensity;
        }

        // A colour shines when it has a shine intensity.
        public boolean isShine() {
            return shineIntensity > 0;
        }

        public boolean isShimmerEnabled() {
            return shimmerEnabled;
        }

        public void setShimmerEnabled(boolean shimmerEnabled) {
            this.shimmerEnabled = shimmerEnabled;
        }

        public int getShimmerIntensity() {
            return shimmerIntensity;
        }

        public void setShimmerIntensity(int shimmerIntensity) {
            this.shimmerIntensity = shimmerIntensity;
        }

        // The texture drawn over the colour; both empty for a plain colour.
        public String getTextureFolder() {
            return textureFolder;
        }

        public String getTextureName() {
            return textureName;
        }

        public String getTexturePath() {
            return textureFolder;
        }

        public String getTextureType() {
            return textureName;
        }

        public boolean hasShimmer() {
            return shimmerEnabled;
        }

        public void setTexture(String folder, String name) {
            this.textureFolder = folder != null ? folder : "";
            this.textureName = name != null ? name : "";
        }
    }

    /**
     * A makeup look, known by its guid.
     */
    public static class Look {
        private final String guid;
        private String name = "";
        private SourceType sourceType = SourceType.DEFAULT;

        public Look(String guid) {
            this.guid = guid;
        }

        // A look as its template describes it: the two template files are its makeup and its
        // preview, the version the template format's.
        public Look(String guid, String name, String description, float version, com.pf.ymk.template.TemplateInfo template,
                    com.pf.ymk.template.TemplateInfo preview, SourceType sourceType, Boolean isNew) {
            this.guid = guid;
            this.name = name != null ? name : "";
            this.sourceType = sourceType;
        }

        public String getName() {
            return name;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * One makeup of a look: the feature it goes on, the SKU and palette its colours come from,
     * the colours and its strength (0..100).
     */
    public static class Effect {
        private final BeautyMode type;
        private final String skuGuid;
        private final String paletteGuid;
        private final List<ColorValues> colors;
        private final int intensity;

        public Effect(BeautyMode type, String skuGuid, String paletteGuid, List<ColorValues> colors, int intensity) {
            this.type = type;
            this.skuGuid = skuGuid != null ? skuGuid : "";
            this.paletteGuid = paletteGuid != null ? paletteGuid : "";
            this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
            this.intensity = intensity;
        }

        public BeautyMode getType() {
            return type;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public List<ColorValues> getColors() {
            return colors;
        }

        public int getIntensity() {
            return intensity;
        }
    }

    /**
     * What a look is made of: its guid and name, its effects, and whether the live camera can
     * wear it too.
     */
    public static class LookData {
        private final String guid;
        private final String name;
        private final List<Effect> effects;
        private final boolean live;

        public LookData(String guid, String name, List<Effect> effects, boolean live) {
            this.guid = guid;
            this.name = name != null ? name : "";
            this.effects = Collections.unmodifiableList(new ArrayList<>(effects));
            this.live = live;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public List<Effect> getEffects() {
            return effects;
        }

        public boolean isLive() {
            return live;
        }
    }

    /**
     * A look as a list shows it: its guid, name and picture, where it came from, and whether its
     * download is here. Looks the service lists are online; a premium one has to be bought.
     */
    public static class LookInfo {
        private final String guid;
        private final String name;
        private final String thumbnail;
        private final SourceType source;
        private final boolean downloaded;

        public LookInfo(String guid, String name, String thumbnail, SourceType source, boolean downloaded) {
            this.guid = guid;
            this.name = name != null ? name : "";
            this.thumbnail = thumbnail != null ? thumbnail : "";
            this.source = source;
            this.downloaded = downloaded;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public SourceType getSource() {
            return source;
        }

        public boolean isOnline() {
            return source == SourceType.DOWNLOAD || source == SourceType.MAKEUP_PREMIUM;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public boolean isPurchasable() {
            return source == SourceType.MAKEUP_PREMIUM;
        }
    }
}
