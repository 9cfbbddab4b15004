/*
 * Builds the live camera's row of category buttons and hands out one feature panel per category.
 * The constructor narrows the fixed BAR list to the categories the consultation brand allows, then
 * inflates one button for each. A tap marks that button selected and reports either a whole tab or
 * a single category to the CategoryListener. Callers then ask getPanel for the category's panel.
 * createPanel builds it from the consultation mode, the brand-wall setting and the live flag, and
 * the result is cached in an EnumMap so later calls return the same instance. The selection, the
 * button map and currentPanel are the state these calls share.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraEyeColorPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraEyebrowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraLipstickPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraEyelashesPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraFaceContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.HighlightPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraHairCategoryPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraHairPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraLooksPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeShadowPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.FavoriteLookEffectPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging.PremiumLookPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.ColorPickerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeLinerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.ConsultationEyebrowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.ConsultationEyebrowPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.EyelinerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.HighlightConsultationPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.OneBrandContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.OneBrandHighlightPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.HairDyeConsultationPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.OneBrandHairDyePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandBlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandEyelinerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandEyelashesPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.EyeColorPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandEyeColorPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandEyeShadowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandLipstickPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.MultiBrandMascaraPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.OneBrandLipstickPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.OneBrandMascaraPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.SkinTonerConsultationPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.SkinTonerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.EyelashesPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.FoundationPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveEyeContactPanel;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The live camera's feature bar: one button per category, each opening the category's panel. The
 * panels are made once and kept, so a feature keeps its state while the camera shows.
 */
public class LiveCategoryCtrl {

    /**
     * The tabs a category belongs to. Only the NONE category uses NONE, and no category on the bar
     * has it.
     */
    public enum TabCategory {
        NONE, LOOKS, EFFECTS, MAKEUP
    }

    /**
     * Each category carries its tab, its button label and the BeautyMode it edits. Some pairs
     * share a mode: CONTOUR and HIGHLIGHT share FACE_CONTOUR, and EYELASHES and MASCARA share
     * EYE_LASHES. The mode alone therefore does not name a category, and of separates each pair by
     * sub type.
     */
    public enum LiveCategory {
        /**
         * NONE and ALL have no label (0) and are left out of BAR, so their titleResId is never
         * passed to setText.
         */
        NONE(TabCategory.NONE, 0, BeautyMode.UNDEFINED),
        // Every makeup category at once, listed first when a configuration names several.
        ALL(TabCategory.MAKEUP, 0, BeautyMode.UNDEFINED),
        LOOKS(TabCategory.LOOKS, R.string.camera_category_looks, BeautyMode.UNDEFINED),
        FAVORITE_LOOKS(TabCategory.LOOKS, R.string.camera_category_favorites, BeautyMode.UNDEFINED),
        EFFECTS(TabCategory.EFFECTS, R.string.camera_category_effects, BeautyMode.UNDEFINED),
        LIP_COLOR(TabCategory.MAKEUP, R.string.beautifier_lip_stick, BeautyMode.LIP_STICK),
        EYE_SHADOW(TabCategory.MAKEUP, R.string.beautifier_eye_shadow, BeautyMode.EYE_SHADOW),
        BLUSH(TabCategory.MAKEUP, R.string.beautifier_blush, BeautyMode.BLUSH),
        CONTOUR(TabCategory.MAKEUP, R.string.beautifier_face_contour, BeautyMode.FACE_CONTOUR),
        HIGHLIGHT(TabCategory.MAKEUP, R.string.beautifier_face_highlight, BeautyMode.FACE_CONTOUR),
        FOUNDATION(TabCategory.MAKEUP, R.string.beautifier_foundation, BeautyMode.SKIN_TONER),
        EYE_LINER(TabCategory.MAKEUP, R.string.beautifier_eye_lines, BeautyMode.EYE_LINES),
        EYELASHES(TabCategory.MAKEUP, R.string.beautifier_eye_lashes, BeautyMode.EYE_LASHES),
        MASCARA(TabCategory.MAKEUP, R.string.camera_category_mascara, BeautyMode.EYE_LASHES),
        EYE_BROW(TabCategory.MAKEUP, R.string.beautifier_eye_brow, BeautyMode.EYE_BROW),
        EYE_CONTACT(TabCategory.MAKEUP, R.string.beautifier_eye_contact, BeautyMode.EYE_CONTACT),
        HAIR_COLOR(TabCategory.MAKEUP, R.string.beautifier_hair_color, BeautyMode.HAIR_DYE);

        private final TabCategory tab;
        private final int titleResId;
        private final BeautyMode beautyMode;

        LiveCategory(TabCategory tab, int titleResId, BeautyMode beautyMode) {
            this.tab = tab;
            this.titleResId = titleResId;
            this.beautyMode = beautyMode;
        }

        /**
         * The tab this category is listed under.
         */
        public TabCategory getTab() {
            return tab;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        /**
         * The category that shows a feature: highlight for a face contour SKU of the highlight
         * sub type, the hair category panel's category for hair; looks when the feature has
         * none.
         */
        public static LiveCategory of(BeautyMode beautyMode, Intent intent, String subType, String skuGuid) {
            // The sub type is matched ignoring case, so "Highlight" also picks HIGHLIGHT. A null
            // subType fails equalsIgnoreCase and falls through.
            if (beautyMode == BeautyMode.FACE_CONTOUR && "highlight".equalsIgnoreCase(subType)) {
                return HIGHLIGHT;
            }
            if (beautyMode == BeautyMode.EYE_LASHES && "mascara".equalsIgnoreCase(subType)) {
                return MASCARA;
            }
            // Otherwise the first makeup category in declaration order with this mode wins, so
            // FACE_CONTOUR gives CONTOUR and EYE_LASHES gives EYELASHES. UNDEFINED is excluded, so
            // ALL is never returned. Example: LIP_STICK gives LIP_COLOR.
            for (LiveCategory category : values()) {
                if (category.tab == TabCategory.MAKEUP && category.beautyMode == beautyMode && beautyMode != BeautyMode.UNDEFINED) {
                    return category;
                }
            }
            // Any mode that no makeup category edits, UNDEFINED included, lands on the looks
            // category.
            return LOOKS;
        }
    }

    /**
     * Receives the bar's taps: onTabSelected for the looks and effects buttons, and
     * onCategorySelected for favourites and every makeup button.
     */
    public interface CategoryListener {
        void onTabSelected(TabCategory tab);

        void onCategorySelected(LiveCategory category);
    }

    /**
     * The fixed order of the bar. The constructor keeps this order when it filters, and NONE and
     * ALL are never listed.
     */
    private static final List<LiveCategory> BAR = Collections.unmodifiableList(Arrays.asList(
            LiveCategory.LOOKS, LiveCategory.FAVORITE_LOOKS, LiveCategory.EFFECTS, LiveCategory.LIP_COLOR, LiveCategory.EYE_SHADOW,
            LiveCategory.BLUSH, LiveCategory.CONTOUR, LiveCategory.HIGHLIGHT, LiveCategory.FOUNDATION,
            LiveCategory.EYE_LINER, LiveCategory.EYELASHES, LiveCategory.MASCARA, LiveCategory.EYE_BROW,
            LiveCategory.EYE_CONTACT, LiveCategory.HAIR_COLOR));

    private final View container;
    private final CameraController camera;
    private final FragmentActivity activity;
    /**
     * One panel per category, filled lazily by getPanel and overwritten when it is asked to
     * recreate.
     */
    private final Map<LiveCategory, BaseLiveMakeupPanel> panels = new EnumMap<>(LiveCategory.class);
    /**
     * Only categories that got a button are keys. The map stays empty when the container is not a
     * ViewGroup.
     */
    private final Map<LiveCategory, TextView> buttons = new EnumMap<>(LiveCategory.class);
    /**
     * The filtered bar, filled once by the constructor.
     */
    private final List<LiveCategory> categories = new ArrayList<>();
    private CategoryListener listener;
    /**
     * NONE until the first select, so getSelectedCategory can return a value that has no button.
     */
    private LiveCategory selected = LiveCategory.NONE;
    /**
     * Null until getPanel first runs; after that, always the panel getPanel last returned.
     */
    private BaseLiveMakeupPanel currentPanel;

    /**
     * The category list must be built before addButtons, which reads it. The brand setting and the
     * consultation flag are read only here, so a later change to either leaves the bar as it is.
     */
    public LiveCategoryCtrl(View container, CameraController camera, FragmentActivity activity) {
        this.container = container;
        this.camera = camera;
        this.activity = activity;
        // A consultation brand offers only its own categories, in its order; mascara has a panel
        // of its own only in consultation mode.
        List<LiveCategory> brandCategories = ConsultationModeUnit.getBrandSetting().getLiveCategories();
        // The bar keeps BAR's order whatever order the brand lists, and a null or empty brand list
        // allows every category. Example: a brand listing BLUSH and LIP_COLOR, outside
        // consultation mode, gives [LIP_COLOR, BLUSH]. MASCARA is dropped whenever consultation
        // mode is off, even if the brand lists it.
        for (LiveCategory category : BAR) {
            if ((brandCategories == null || brandCategories.isEmpty() || brandCategories.contains(category))
                    && (category != LiveCategory.MASCARA || QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode())) {
                categories.add(category);
            }
        }
        addButtons();
    }

    /**
     * Inflates one item_live_category button per allowed category into a new horizontal
     * LinearLayout, which is appended to the container. A container that is not a ViewGroup gets
     * no bar, and then select and setRotation change nothing.
     */
    private void addButtons() {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (final LiveCategory category : categories) {
            TextView button = (TextView) activity.getLayoutInflater().inflate(R.layout.item_live_category, bar, false);
            button.setText(category.getTitleResId());
            // Each button's listener captures its own category from the loop.
            button.setOnClickListener(v -> onClick(category));
            bar.addView(button);
            buttons.put(category, button);
        }
        ((ViewGroup) container).addView(bar);
    }

    /**
     * The button is marked selected before the listener runs, and it is marked even when no
     * listener is set.
     */
    private void onClick(LiveCategory category) {
        select(category);
        if (listener == null) {
            return;
        }
        // A tab's own category (looks, effects) opens the tab; any other opens its panel.
        if (category.getTab() == TabCategory.MAKEUP || category == LiveCategory.FAVORITE_LOOKS) {
            listener.onCategorySelected(category);
        } else {
            listener.onTabSelected(category.getTab());
        }
    }

    /**
     * Taps made while the listener is null only update the selection.
     */
    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    // Marks the category's button as the chosen one.
    public void select(LiveCategory category) {
        // Accepts any category, even one without a button: select(NONE) clears every button. The
        // stored value changes without calling the listener.
        selected = category;
        for (Map.Entry<LiveCategory, TextView> entry : buttons.entrySet()) {
            entry.getValue().setSelected(entry.getKey() == category);
        }
    }

    public LiveCategory getSelectedCategory() {
        return selected;
    }

    /**
     * A read-only view of the filtered bar. Trying to modify it throws
     * UnsupportedOperationException.
     */
    public List<LiveCategory> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public BaseLiveMakeupPanel getCurrentPanel() {
        return currentPanel;
    }

    /**
     * The category's panel with the camera set; it is made the first time it is asked for, and
     * again when recreate is true.
     */
    public BaseLiveMakeupPanel getPanel(LiveCategory category, boolean recreate) {
        // With recreate true the cache is skipped, and a fresh panel is built and stored over the
        // old one. Example: getPanel(BLUSH, false) twice returns one instance. getPanel(BLUSH,
        // true) then builds a new one, and later non-recreating calls return that new one.
        BaseLiveMakeupPanel panel = recreate ? null : panels.get(category);
        if (panel == null) {
            // Reads the activity's current intent and the camera's liveCameraMode at build time,
            // so a cached panel keeps the variant chosen when it was made.
            panel = createPanel(category, activity.getIntent(), camera.liveCameraMode);
            // Each new panel gets the controller's camera before it is cached or returned.
            panel.setCamera(camera);
            panels.put(category, panel);
        }
        // Also set on cache hits, so getCurrentPanel follows the last request rather than the last
        // build.
        currentPanel = panel;
        return panel;
    }

    /**
     * The panel of each category. A camera opened with the live flag (a live stream's camera)
     * shows the plain live panels where the feature has one.
     */
    static BaseLiveMakeupPanel createPanel(LiveCategory category, Intent intent, boolean liveMode) {
        // Either the camera's mode or the intent's LiveCameraMode extra (default false) turns on
        // the live variants. A null intent counts as false; && binds tighter than ||, so the null
        // check guards only the extra read.
        final boolean live = liveMode || intent != null && intent.getBooleanExtra("LiveCameraMode", false);
        // In consultation mode a feature lists the brand's products, or several brands' where the
        // store shows its brand wall.
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode()) {
            // Consultation mode is checked on every build, and the brand-wall setting picks the
            // multi-brand panels.
            BaseLiveMakeupPanel panel = createConsultationPanel(category, ConsultationModeUnit.getBrandSetting().isAlwaysShowBrandWall());
            // Null means the category has no consultation panel (looks, favourites, effects, NONE,
            // ALL), so it falls through to the normal switch below.
            if (panel != null) {
                return panel;
            }
        }
        // The live flag only changes blush, foundation, eyelashes, contour, eye contact and brow.
        // The other categories get the same panel either way.
        switch (category) {
            case LIP_COLOR:
                return new CameraLipstickPanel();
            case EYE_SHADOW:
                return new EyeShadowPanel2();
            case BLUSH:
                return live ? new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BlushPanel()
                        : new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.BlushPanel();
            case FOUNDATION:
                return live ? new FoundationPanel() : new ColorPickerPanel();
            case EYE_LINER:
                return new EyeLinerPanel();
            case EYELASHES:
                return live ? new EyelashesPanel() : new CameraEyelashesPanel();
            case CONTOUR:
                return live ? new LiveContourPanel() : new CameraFaceContourPanel();
            case HIGHLIGHT:
                return new HighlightPanel();
            case EFFECTS:
                return CameraLooksPanel.newEffectsPanel();
            case FAVORITE_LOOKS:
                return new FavoriteLookEffectPanel();
            case EYE_CONTACT:
                return live ? new LiveEyeContactPanel() : new CameraEyeColorPanel();
            // The choice rests on CameraCtrl.isHairCategory reading the intent, not on the live
            // flag.
            case HAIR_COLOR:
                // The hair camera's hair panel has the colour picker.
                return CameraCtrl.isHairCategory(intent) ? new CameraHairCategoryPanel() : new CameraHairPanel();
            case EYE_BROW:
                return live ? new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.EyebrowPanel()
                        : new CameraEyebrowPanel();
            // LOOKS, NONE and ALL, and MASCARA outside consultation mode, all get a
            // PremiumLookPanel.
            default:
                return new PremiumLookPanel();
        }
    }

    // The consultation panel of the category; null for a category that has none.
    static BaseLiveMakeupPanel createConsultationPanel(LiveCategory category, boolean multiBrand) {
        // Each category with a consultation panel has a one-brand variant and a multi-brand
        // variant, and multiBrand picks between them.
        switch (category) {
            case LIP_COLOR:
                return multiBrand ? new MultiBrandLipstickPanel() : new OneBrandLipstickPanel();
            case BLUSH:
                return multiBrand ? new MultiBrandBlushPanel() : new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.BlushPanel();
            case FOUNDATION:
                return multiBrand ? new SkinTonerConsultationPanel() : new SkinTonerPanel();
            case EYE_LINER:
                return multiBrand ? new MultiBrandEyelinerPanel() : new EyelinerPanel();
            case MASCARA:
                return multiBrand ? new MultiBrandMascaraPanel() : new OneBrandMascaraPanel();
            case EYELASHES:
                return multiBrand ? new MultiBrandEyelashesPanel() : new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.EyelashesPanel();
            case EYE_CONTACT:
                return multiBrand ? new MultiBrandEyeColorPanel() : new EyeColorPanel2();
            case EYE_SHADOW:
                return multiBrand ? new MultiBrandEyeShadowPanel() : new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.EyeShadowPanel2();
            case EYE_BROW:
                return multiBrand ? new ConsultationEyebrowPanel2() : new ConsultationEyebrowPanel();
            case HAIR_COLOR:
                return multiBrand ? new HairDyeConsultationPanel() : new OneBrandHairDyePanel();
            case CONTOUR:
                return multiBrand ? new MultiBrandContourPanel() : new OneBrandContourPanel();
            case HIGHLIGHT:
                return multiBrand ? new HighlightConsultationPanel() : new OneBrandHighlightPanel();
            default:
                return null;
        }
    }

    // Keeps the bar's labels upright when the screen turns (rotation is a Surface rotation).
    public void setRotation(int rotation) {
        // Rotation 1 (ROTATION_90) gives 90 degrees and 3 (ROTATION_270) gives 270. Rotation 0, 2
        // or any other value gives 0, so a 180-degree turn leaves the labels unrotated. Only the
        // buttons turn, not the bar itself.
        float degrees = rotation == 1 ? 90f : rotation == 3 ? 270f : 0f;
        for (TextView button : buttons.values()) {
            button.setRotation(degrees);
        }
    }
}
