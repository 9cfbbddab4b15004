package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsultationPanelsTest {

    @After
    public void forgetTheBrandSetup() {
        ConsultationModeUnit.clearStore();
        // The effect manager outlives the test: the next camera starts bare.
        ApplyEffectManager.getInstance().clearEffects();
    }

    @Test
    public void theOneBrandEyelinerPanelListsTheBrandsEyelinersAndPutsOneOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyeliner");
        assertTrue(String.valueOf(panel), panel instanceof EyelinerPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        // The none row, then the SKU's one item.
        assertEquals(2, colours.getItemCount());

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LINES)));

        tap(list, 0);
        Await.until("the eyeliner taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_LINES));
    }

    @Test
    public void theOneBrandEyebrowPanelPutsTheBrandsBrowOnWithItsColourAndStrengthAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyebrows");
        assertTrue(String.valueOf(panel), panel instanceof ConsultationEyebrowPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getGuid();
        Await.until("the brow put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_BROW)));
        // The brow's colour at the colour slider's strength, the original brow's.
        assertEquals(0x6E4B32, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getColor() & 0xFFFFFF);
        assertEquals(60, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getIntensity());

        tap(list, 0);
        Await.until("the brow taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_BROW));
    }

    @Test
    public void theOneBrandContourPanelPutsAContourPaletteOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Face Contour");
        assertTrue(String.valueOf(panel), panel instanceof OneBrandContourPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's palettes", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        // The none row, then the contour SKU's palette row.
        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getGuid();
        Await.until("the contour put on", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
        FaceContourSetting setting = (FaceContourSetting) ApplyEffectManager.getInstance().getSetting(BeautyMode.FACE_CONTOUR);
        assertEquals(item, setting.getContour().getPaletteId());

        tap(list, 0);
        Await.until("the contour taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
    }

    @Test
    public void theMultiBrandContourPanelPutsAContourPaletteOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Face Contour");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandContourPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brands' palettes", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        tap(list, 1);
        Await.until("the contour put on", () -> ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));

        tap(list, 0);
        Await.until("the contour taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
    }

    @Test
    public void theMultiBrandEyelinerPanelListsABrandsEyelinersAndPutsOneOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyeliner");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandEyelinerPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        // The none row, then the first eyeliner SKU's item.
        assertEquals(2, colours.getItemCount());

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LINES)));

        tap(list, 0);
        Await.until("the eyeliner taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LINES) == null);
    }

    @Test
    public void theMultiBrandEyebrowPanelPutsABrandsBrowOnWithItsColourAndStrengthAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyebrows");
        assertTrue(String.valueOf(panel), panel instanceof ConsultationEyebrowPanel2);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getGuid();
        Await.until("the brow put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_BROW)));
        // The brand's brow colour at the colour slider's strength, the original brow's.
        assertEquals(0x6E4B32, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getColor() & 0xFFFFFF);
        assertEquals(60, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getIntensity());

        tap(list, 0);
        Await.until("the brow taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_BROW) == null);
    }

    @Test
    public void theMultiBrandFoundationPanelListsTheFirstFoundationsColoursAndPutsOneOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Foundation");
        assertTrue(String.valueOf(panel), panel instanceof SkinTonerConsultationPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        assertEquals(2, colours.getItemCount());

        tap(list, 1);
        // The foundation goes on under its SKU's guid.
        String sku = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getSkuGuid();
        Await.until("the item put on", () -> sku.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.SKIN_TONER)));

        tap(list, 0);
        Await.until("the foundation taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.SKIN_TONER) == null);
    }

    @Test
    public void theMultiBrandEyelashesPanelShowsItsNoneRowAndPutsAnEyelashOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyelashes");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandEyelashesPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();

        // Binding the none row looks up the default pattern's picture.
        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LASHES)));

        tap(list, 0);
        Await.until("the eyelashes taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LASHES) == null);
    }

    @Test
    public void theOneBrandEyelashesPanelPutsAnEyelashOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyelashes");
        assertTrue(String.valueOf(panel), panel instanceof EyelashesPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LASHES)));

        tap(list, 0);
        Await.until("the eyelashes taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LASHES) == null);
    }

    @Test
    public void theOneBrandEyeColorPanelListsTheLensesAndPutsOneOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eye Color");
        assertTrue(String.valueOf(panel), panel instanceof EyeColorPanel2);
        putALensOnAndOff(panel);
    }

    @Test
    public void theMultiBrandEyeColorPanelListsTheLensesAndPutsOneOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eye Color");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandEyeColorPanel);
        putALensOnAndOff(panel);
    }

    // The main menu lists the none row, then the SKU's lens patterns.
    private static void putALensOnAndOff(Fragment panel) throws Exception {
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's lenses", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        tap(list, 1);
        String lens = ((PatternAdapterBase<?, ?>) list.getAdapter()).getItem(1).getGuid();
        Await.until("the lens put on", () -> lens.equals(ApplyEffectManager.getInstance().getPatternGuid(BeautyMode.EYE_CONTACT)));

        tap(list, 0);
        Await.until("the lens taken off", () -> ApplyEffectManager.getInstance().getPatternGuid(BeautyMode.EYE_CONTACT) == null);
    }

    @Test
    public void theOneBrandEyeShadowPanelPutsAPaletteOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eye Shadow");
        assertTrue(String.valueOf(panel), panel instanceof EyeShadowPanel2);
        putOnAndTakeOff(panel, BeautyMode.EYE_SHADOW);
    }

    @Test
    public void theMultiBrandEyeShadowPanelPutsAPaletteOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eye Shadow");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandEyeShadowPanel);
        putOnAndTakeOff(panel, BeautyMode.EYE_SHADOW);
    }

    // The panel's first item tapped goes on, its none row (first) takes it off.
    private static void putOnAndTakeOff(Fragment panel, BeautyMode mode) throws Exception {
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(mode)));

        tap(list, 0);
        Await.until("the item taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(mode) == null);
    }

    @Test
    public void theMultiBrandHairDyePanelPutsAHairColourOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Hair Dye");
        assertTrue(String.valueOf(panel), panel instanceof HairDyeConsultationPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();

        tap(list, 1);
        String sku = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getSkuGuid();
        Await.until("the hair colour put on", () -> sku.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE)));

        tap(list, 0);
        Await.until("the hair colour taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE) == null);
    }

    @Test
    public void theOneBrandHairDyePanelPutsAHairColourOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Hair Dye");
        assertTrue(String.valueOf(panel), panel instanceof OneBrandHairDyePanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the hair colour put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE)));

        tap(list, 0);
        Await.until("the hair colour taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE) == null);
    }

    // The store's brand is set up from the content service, as its consultation settings do.
    private static void enterConsultation(String brandId) throws Exception {
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setEnabled(true);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setConsultationEnabled(true);
        Activity launcher = StartApp.launch(StartApp.startIntent());
        ConsultationModeUnit.enterConsultationModeWithBrandId(launcher, brandId).blockingAwait();
        Throwable[] failed = new Throwable[1];
        boolean[] done = new boolean[1];
        ConsultationModeUnit.downloadConsultationData(launcher, new ProgressDialog(launcher), false)
                .subscribe(() -> done[0] = true, e -> failed[0] = e);
        Await.until("the brand's files", () -> done[0] || failed[0] != null);
        assertEquals(null, failed[0]);
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        // The panel's loading spinner covers the lists while a reload runs: a user taps after it.
        Await.until("the panel's loading", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
