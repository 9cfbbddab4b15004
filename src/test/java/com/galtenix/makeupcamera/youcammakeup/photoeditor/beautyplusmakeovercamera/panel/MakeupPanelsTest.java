package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraLiveAudienceActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.DeepLinkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging.PremiumLookPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BasePatternAdapter;
import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.cyberlink.clgpuimage.IBeautyFilter2;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupPanelsTest {

    /**
     * Each makeup panel of the feature bar lists its SKU's items after "none": a tap puts the item
     * on the camera with its pattern, colour and intensity, none takes the feature off.
     */
    @Test
    public void eachMakeupPanelAppliesATappedItemAndNoneTakesItOff() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("lipstick", "blush", "eye_contact", "hair_dye", "face_contour", "eye_brow");

        // The lipstick lists the content set's lipsticks of one colour.
        check(camera, "Lipstick", BeautyMode.LIP_STICK, 1, "pat-lipstick-1", 0xC8283C);
        check(camera, "Blush", BeautyMode.BLUSH, 1, "pat-blush-1", 0xF0967D);
        // The eye colour lists its lens patterns after "none".
        check(camera, "Eye Color", BeautyMode.EYE_CONTACT, 2, "pat-eye_contact-1", 0x3C78C8);

        // Hair dye lists its SKU's colours (no patterns) after "none".
        check(camera, "Hair Dye", BeautyMode.HAIR_DYE, 0, "", 0xB4501E);
        // Contour and highlight each put their SKU's colour on as their part of the face contour,
        // at the effect's strength.
        checkContour(camera, "Face Contour", true, 0xB48C6E);
        checkContour(camera, "Highlight", false, 0x8C6446);

        // The brows' none leads their pattern row: a colour tapped goes on, a drag of the strength
        // bar puts it on at that strength, none takes the brows off.
        Fragment brows = LiveCamera.showPanel(camera, "Eyebrows");
        RecyclerView colours = brows.getView().findViewById(R.id.liveColorGridView);
        RecyclerView shapes = brows.getView().findViewById(R.id.livePanelSubMenuRecyclerView);
        await("the brows' items", () -> colours.getAdapter() != null && colours.getAdapter().getItemCount() > 0
                && shapes.getAdapter() != null && shapes.getAdapter().getItemCount() > 1);
        tap(colours, 0);
        await("the brows applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_BROW));
        SeekBar strength = brows.getView().findViewById(R.id.primarySeekBarUnit).findViewById(R.id.unitSeekBar);
        strength.setProgress(70);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        await("the brows' strength", () -> applied(BeautyMode.EYE_BROW).getColors().get(0).getIntensity() == 70);
        assertEquals("pat-eye_brow-1", applied(BeautyMode.EYE_BROW).getPatternGuid());
        assertEquals(0x6E4B32, applied(BeautyMode.EYE_BROW).getColors().get(0).getColor() & 0xFFFFFF);
        tap(shapes, 0);
        await("the brows taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_BROW));
    }

    /**
     * The eye shadow, eyeliner, eyelashes and foundation (colour picker) panels list their SKUs'
     * colours after "none": a tap puts the colour on with its pattern and intensity, none takes it off.
     */
    @Test
    public void theEyeAndFoundationPanelsApplyATappedItemAndNoneTakesItOff() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("eye_shadow", "eye_liner", "eye_lashes", "skin_toner");

        check(camera, "Eye Shadow", BeautyMode.EYE_SHADOW, 1, "pat-eye_shadow-1", 0x3C3C46);
        check(camera, "Eyeliner", BeautyMode.EYE_LINES, 1, "pat-eye_liner-1", 0x141414);
        check(camera, "Eyelashes", BeautyMode.EYE_LASHES, 1, "pat-eye_lashes-1", 0x0A0A0A);
        check(camera, "Foundation", BeautyMode.SKIN_TONER, 0, null, 0xF5DCC8);
    }

    /**
     * A live show's camera has its own foundation, eyelashes, blush, brows, eye colour and contour
     * panels: each lists its SKUs' colours ("none" first where it has one), a tapped colour goes on with
     * its pattern at the feature's strength, none takes it off.
     */
    @Test
    public void aLiveShowsCameraPanelsApplyATappedColourAndNoneTakesItOff() throws Exception {
        LiveCamera.open();
        awaitInstalled("skin_toner", "eye_lashes", "blush", "eye_brow", "eye_contact", "face_contour");
        Intent live = new Intent().putExtra("LiveCameraMode", true);
        CameraLiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class, live).setup().get();
        show.enterLiveMode(live);

        checkLive(show, "Foundation", BeautyMode.SKIN_TONER, true, null, 0xF5DCC8, 50);
        checkLive(show, "Eyelashes", BeautyMode.EYE_LASHES, true, "pat-eye_lashes-1", 0x0A0A0A, 50);
        checkLive(show, "Blush", BeautyMode.BLUSH, true, "pat-blush-1", 0xF0967D, 50);
        // The brows go on at their strength bar's value, which starts at the natural brow's 60.
        checkLive(show, "Eyebrows", BeautyMode.EYE_BROW, true, "pat-eye_brow-1", 0x6E4B32, 60);
        checkLive(show, "Eye Color", BeautyMode.EYE_CONTACT, false, "pat-eye_contact-1", 0x3C78C8, 50);

        // Its contour panel lists the contour SKUs' palettes: the one tapped goes on with its
        // pattern as the contour part, none takes it off.
        Fragment panel = LiveCamera.showPanel(show, "Face Contour");
        RecyclerView palettes = panel.getView().findViewById(R.id.cameraContourPaletteRecyclerView);
        await("the live contour palettes", () -> palettes.getAdapter() != null && palettes.getAdapter().getItemCount() > 1);
        tap(palettes, 1);
        await("the live contour applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
        FaceContourSetting setting = (FaceContourSetting) applied(BeautyMode.FACE_CONTOUR).getEffectSetting();
        assertEquals(0xB48C6E, setting.getContour().getColors().get(0).getColor() & 0xFFFFFF);
        assertEquals("pat-face_contour-1", setting.getContour().getPatternId());
        tap(palettes, 0);
        await("the live contour taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
    }

    /**
     * The hair camera's hair panel (the one with the colour picker) lists the hair dyes' colours; its
     * one/two-colour switch shows only for SKUs with two-colour dyes, which the content set has none of.
     * A tapped colour goes on the hair.
     */
    @Test
    public void theHairCameraPutsATappedHairColourOn() throws Exception {
        LiveCamera.open();
        awaitInstalled("hair_dye");
        CameraActivity hairCam = (CameraActivity) StartApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/haircam"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class));
        Fragment hair = LiveCamera.showPanel(hairCam, "Hair Dye");
        assertTrue(hair instanceof CameraHairCategoryPanel);
        RecyclerView colors = hair.getView().findViewById(R.id.liveColorGridView);
        // The panel has loaded (its SKU set list is set up last).
        RecyclerView sets = hair.getView().findViewById(R.id.multiColorGridView);
        await("the hair colours", () -> colors.getAdapter() != null && colors.getAdapter().getItemCount() == 3 && sets.getAdapter() != null);
        assertFalse(hair.getView().findViewById(R.id.makeupCamHairDyeCategory).isShown());

        tap(colors, 1);
        await("hair dye applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.HAIR_DYE));
        assertEquals(0xB4501E, applied(BeautyMode.HAIR_DYE).getColors().get(0).getColor() & 0xFFFFFF);
    }

    /**
     * The feature bar's Effects lists the original camera, the natural look and each colour
     * effect; a tapped effect goes on the camera's live filter, the original takes it off.
     */
    @Test
    public void theEffectsPanelPutsATappedColourEffectOnTheCamera() throws Exception {
        CameraActivity camera = LiveCamera.open();
        Fragment panel = LiveCamera.showPanel(camera, "Effects");
        RecyclerView effects = (RecyclerView) ((ViewGroup) panel.getView()).getChildAt(0);
        assertEquals(2 + IBeautyFilter2.EffectMode.values().length, effects.getAdapter().getItemCount());
        CLMakeupLiveFilter filter = camera.getLiveCameraCtrl().getEffectPipeline().getLiveMakeupCtrl().getFilter();

        tap(effects, 2);
        TextView name = effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.effectThumbName);
        assertEquals("Sepia", name.getText().toString());
        assertEquals(IBeautyFilter2.EffectMode.SEPIA, filter.getEffectMode());
        tap(effects, 0);
        assertNull(filter.getEffectMode());
    }

    /** The lipstick's pattern row names each downloaded pattern by its finish, and a palette tapped after it goes on. */
    @Test
    public void theLipstickNamesItsPatternsAndAppliesAPalette() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("lipstick");
        Fragment panel = LiveCamera.showPanel(camera, "Lipstick");
        RecyclerView patterns = panel.getView().findViewById(R.id.livePanelSubMenuRecyclerView);
        RecyclerView palettes = panel.getView().findViewById(R.id.liveColorGridView);
        await("the lipstick patterns", () -> patterns.getAdapter() != null && patterns.getAdapter().getItemCount() > 0);
        tap(patterns, 0);
        TextView name = patterns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.camera_lipstick_pattern_text);
        assertEquals("Lipstick", name.getText().toString());
        tap(palettes, 2);
        await("the lipstick applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.LIP_STICK)
                && applied(BeautyMode.LIP_STICK).getColors().get(0).getColor() == 0xFFA01E32);
    }

    /** Each tab of the plain camera's bar opens a panel of its own: none but Looks opens the looks. */
    @Test
    public void eachTabOpensItsOwnPanel() throws Exception {
        CameraActivity camera = LiveCamera.open();
        ViewGroup bar = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.liveCameraCategoryContainer)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            String title = ((TextView) bar.getChildAt(i)).getText().toString();
            Fragment panel = LiveCamera.showPanel(camera, title);
            assertTrue(title, "Looks".equals(title) || !(panel instanceof PremiumLookPanel));
        }
    }

    /** Eye shadow taken off by none stays off when another panel opens. */
    @Test
    public void eyeShadowTakenOffStaysOffWhenAnotherPanelOpens() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("eye_shadow", "blush");
        check(camera, "Eye Shadow", BeautyMode.EYE_SHADOW, 1, "pat-eye_shadow-1", 0x3C3C46);
        showAndTapFirst(camera, "Blush", BeautyMode.BLUSH, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_SHADOW));
    }

    /** The brows' strength bar moved before a colour is picked does no harm; a colour tapped goes on at the bar's strength. */
    @Test
    public void theBrowsGoOnAtTheirStrengthBarsValue() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("eye_brow");
        Fragment brows = LiveCamera.showPanel(camera, "Eyebrows");
        RecyclerView colours = brows.getView().findViewById(R.id.liveColorGridView);
        await("the brows' colours", () -> colours.getAdapter() != null && colours.getAdapter().getItemCount() > 0);
        SeekBar strength = brows.getView().findViewById(R.id.primarySeekBarUnit).findViewById(R.id.unitSeekBar);
        strength.setProgress(40);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        tap(colours, 0);
        await("the brows applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_BROW));
        assertEquals(strength.getProgress(), applied(BeautyMode.EYE_BROW).getColors().get(0).getIntensity());
        assertTrue(strength.getProgress() > 0);
    }

    /** The face contour's strength bar sets the contour colour's strength. */
    @Test
    public void theContourBarSetsTheContoursStrength() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("face_contour");
        Fragment panel = LiveCamera.showPanel(camera, "Face Contour");
        showAndTapFirst(camera, "Face Contour", BeautyMode.FACE_CONTOUR, 1);
        SeekBar strength = panel.getView().findViewById(R.id.secondarySeekBarUnit).findViewById(R.id.unitSeekBar);
        strength.setProgress(80);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        await("the contour's strength", () -> ((FaceContourSetting) applied(BeautyMode.FACE_CONTOUR).getEffectSetting()).getContour().getColors().get(0).getIntensity() == 80);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(80, ((FaceContourSetting) applied(BeautyMode.FACE_CONTOUR).getEffectSetting()).getContour().getColors().get(0).getIntensity());
        assertEquals(80, strength.getProgress());
    }

    /** A live show's eyelashes keep their chosen pattern through none: a colour tapped after none goes on with it. */
    @Test
    public void aLiveShowsEyelashesGoBackOnWithTheirPatternAfterNone() throws Exception {
        LiveCamera.open();
        awaitInstalled("eye_lashes");
        Intent live = new Intent().putExtra("LiveCameraMode", true);
        CameraLiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class, live).setup().get();
        show.enterLiveMode(live);

        Fragment panel = LiveCamera.showPanel(show, "Eyelashes");
        GridView colours = panel.getView().findViewById(R.id.liveColorList);
        GridView patterns = panel.getView().findViewById(R.id.livePatternList);
        await("the eyelashes' colours and patterns", () -> colours.getAdapter() != null && colours.getAdapter().getCount() > 2
                && patterns.getAdapter() != null && ((BasePatternAdapter) patterns.getAdapter()).indexOf("pat-eye_lashes-2") >= 0);
        int row = ((BasePatternAdapter) patterns.getAdapter()).indexOf("pat-eye_lashes-2");
        patterns.performItemClick(patterns.getAdapter().getView(row, null, patterns), row, row);
        colours.performItemClick(null, 1, 1);
        await("the eyelashes applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_LASHES));

        colours.performItemClick(null, 0, 0);
        await("the eyelashes taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_LASHES));
        colours.performItemClick(null, 1, 1);
        await("the eyelashes back on", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_LASHES));
        assertEquals("pat-eye_lashes-2", applied(BeautyMode.EYE_LASHES).getPatternGuid());
    }

    /** A live show's camera entered in live mode shows the live panels, though the screen was started without the flag. */
    @Test
    public void aLiveShowEnteredInLiveModeShowsTheLivePanels() throws Exception {
        LiveCamera.open();
        CameraLiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class, new Intent()).setup().get();
        show.enterLiveMode(new Intent().putExtra("LiveCameraMode", true));
        Fragment panel = LiveCamera.showPanel(show, "Blush");
        assertTrue(String.valueOf(panel), panel instanceof com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BlushPanel);
    }

    /**
     * The eye shadow lists each SKU of the content set once, its items under a header that names it,
     * as the contour does; the blush lists each SKU's items. An item of the second SKU goes on with
     * that SKU's pattern and colour.
     */
    @Test
    public void theCameraPanelsListEachSkuOfTheirFeature() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("eye_shadow", "blush", "face_contour");
        RecyclerView shadows = LiveCamera.showPanel(camera, "Eye Shadow").getView().findViewById(R.id.liveColorGridView);
        await("both eye shadows", () -> shadows.getAdapter() != null && shadows.getAdapter().getItemCount() == 7);
        tap(shadows, 5);
        assertEquals(Arrays.asList("Smoky Duo", "Smoky Duo 1", "Smoky Duo 2", "Warm Sunset", "Warm Sunset 1", "Warm Sunset 2"),
                Arrays.asList(name(shadows, 1), name(shadows, 2), name(shadows, 3), name(shadows, 4), name(shadows, 5), name(shadows, 6)));
        await("the second eye shadow", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_SHADOW)
                && "pat-eye_shadow-2".equals(applied(BeautyMode.EYE_SHADOW).getPatternGuid()));
        assertEquals(0xD2783C, applied(BeautyMode.EYE_SHADOW).getColors().get(0).getColor() & 0xFFFFFF);

        RecyclerView blushes = LiveCamera.showPanel(camera, "Blush").getView().findViewById(R.id.liveColorGridView);
        await("both blushes", () -> blushes.getAdapter() != null && blushes.getAdapter().getItemCount() == 3);
        tap(blushes, 2);
        await("the second blush", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.BLUSH)
                && "pat-blush-2".equals(applied(BeautyMode.BLUSH).getPatternGuid()));
        assertEquals(0xC8506E, applied(BeautyMode.BLUSH).getColors().get(0).getColor() & 0xFFFFFF);

        RecyclerView contours = LiveCamera.showPanel(camera, "Face Contour").getView().findViewById(R.id.liveColorGridView);
        await("the contour", () -> contours.getAdapter() != null && contours.getAdapter().getItemCount() == 4);
        tap(contours, 2);
        assertEquals("Sculpt Light", name(contours, 1));
        // Its colour is drawn on the swatch's picture.
        ImageView dot = contours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.colorChooser1);
        assertTrue(dot.getDrawable().getIntrinsicWidth() > 1);
    }

    /** A contour worn in the last camera session: the next session's contour panel lists its items, and one goes on. */
    @Test
    public void theContourPanelListsItsItemsAfterASessionThatWoreAContour() throws Exception {
        CameraActivity camera = LiveCamera.open();
        awaitInstalled("face_contour");
        showAndTapFirst(camera, "Face Contour", BeautyMode.FACE_CONTOUR, 1);
        showAndTapFirst(LiveCamera.open(), "Face Contour", BeautyMode.FACE_CONTOUR, 1);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemName)).getText().toString();
    }

    private static void checkLive(android.support.v4.app.FragmentActivity show, String title, BeautyMode mode, boolean none, String pattern, int rgb, int strength) throws Exception {
        Fragment panel = LiveCamera.showPanel(show, title);
        GridView colours = panel.getView().findViewById(R.id.liveColorList);
        int first = none ? 1 : 0;
        await(title + "'s colours", () -> colours.getAdapter() != null && colours.getAdapter().getCount() > first + 1);
        assertEquals(title, none, colours.getAdapter().getItem(0) == null);

        // The pattern rows are the installed patterns, in the order they were installed: the user
        // picks the pattern by its row.
        GridView patterns = panel.getView().findViewById(R.id.livePatternList);
        if (pattern != null) {
            int row = ((BasePatternAdapter) patterns.getAdapter()).indexOf(pattern);
            patterns.performItemClick(patterns.getAdapter().getView(row, null, patterns), row, row);
        }
        colours.performItemClick(null, first, first);
        await(title + " applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(mode));
        ApplyEffectCtrl.ApplyResult applied = applied(mode);
        assertEquals(title, pattern, applied.getPatternGuid());
        assertEquals(title, rgb, applied.getColors().get(0).getColor() & 0xFFFFFF);
        assertEquals(title, strength, applied.getColors().get(0).getIntensity());

        // None: the colours' first row, or where they have none the patterns' first.
        if (none) {
            colours.performItemClick(null, 0, 0);
        } else {
            patterns.performItemClick(patterns.getAdapter().getView(0, null, patterns), 0, 0);
        }
        await(title + " taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(mode));
    }

    private static void checkContour(CameraActivity camera, String title, boolean contour, int rgb) throws Exception {
        RecyclerView palettes = showAndTapFirst(camera, title, BeautyMode.FACE_CONTOUR, 1);
        FaceContourSetting setting = (FaceContourSetting) applied(BeautyMode.FACE_CONTOUR).getEffectSetting();
        FaceContourSetting.Region part = contour ? setting.getContour() : setting.getHighlight();
        assertEquals(title, rgb, part.getColors().get(0).getColor() & 0xFFFFFF);
        assertEquals(title, 50, setting.getIntensity());

        tap(palettes, 0);
        await(title + " taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
    }

    private static void check(CameraActivity camera, String title, BeautyMode mode, int patternRows, String pattern, int rgb) throws Exception {
        RecyclerView palettes = showAndTapFirst(camera, title, mode, patternRows);
        ApplyEffectCtrl.ApplyResult applied = applied(mode);
        assertEquals(title, pattern, applied.getPatternGuid());
        assertEquals(title, rgb, applied.getColors().get(0).getColor() & 0xFFFFFF);
        // An item without an intensity of its own goes on at the SKU's default one.
        assertEquals(title, 50, applied.getColors().get(0).getIntensity());

        tap(palettes, 0);
        await(title + " taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(mode));
    }

    private static RecyclerView showAndTapFirst(CameraActivity camera, String title, BeautyMode mode, int patternRows) throws Exception {
        Fragment panel = LiveCamera.showPanel(camera, title);
        RecyclerView palettes = panel.getView().findViewById(R.id.liveColorGridView);
        RecyclerView patterns = panel.getView().findViewById(R.id.livePanelSubMenuRecyclerView);
        // Both lists loaded: the palettes, and the patterns (none first) a palette goes on with.
        await(title + "'s items", () -> palettes.getAdapter() != null && palettes.getAdapter().getItemCount() > 1
                && patterns.getAdapter() != null && patterns.getAdapter().getItemCount() >= patternRows);

        tap(palettes, 1);
        await(title + " applied", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(mode));
        return palettes;
    }

    private static ApplyEffectCtrl.ApplyResult applied(BeautyMode mode) {
        for (ApplyEffectCtrl.ApplyResult result : ApplyEffectManager.getInstance().getAppliedResults()) {
            if (result.getBeautyMode() == mode) {
                return result;
            }
        }
        throw new AssertionError(mode + " not applied");
    }

    // The panels list the SKUs installed when they open: the start installs the content set's two SKUs of
    // each type in the background, or leaves it to the download a start before it still runs.
    private static void awaitInstalled(String... types) throws InterruptedException {
        for (String type : types) {
            for (String sku : new String[]{"sku-" + type + "-1", "sku-" + type + "-2"}) {
                await(sku + " installed", () -> PanelDataCenter.getPaletteIdOfSku(sku) != null);
            }
        }
    }

    // The app loads on its own threads; a busy machine may take a while.
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
