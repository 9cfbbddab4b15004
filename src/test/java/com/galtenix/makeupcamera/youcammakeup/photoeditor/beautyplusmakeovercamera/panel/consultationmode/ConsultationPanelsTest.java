/*
 * Robolectric tests that enter a consultation brand, open the live camera, show one makeup panel
 * by its name and drive that panel's main RecyclerView. Each test waits until the adapter holds
 * more than one row, taps a row, and polls the ApplyEffectManager singleton until the tapped
 * palette, SKU or pattern shows as applied; the row at position 0 then takes it off again. The
 * brand set served before each test and the effect manager cleared after it are the state the
 * tests share. The helpers tap, listedSkus, putOnAndTakeOff and putALensOnAndOff hold the steps
 * that many tests repeat. Every test enters its brand before it opens the camera.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.BusinessBuild;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric runs the Android views, fragments and dialogs on the JVM, so clicks and layouts here
 * happen without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationPanelsTest {

    // The tests' brand set: each brand also has a second contour and a second highlight SKU; another brand (B9) has
    // a lipstick, which the SKU cache holds first; B1 has a hair dye of its own.
    @Before
    public void serveTheBrandSet() throws Exception {
        // The listing tests below expect only sku-lipstick-1 and sku-lipstick-2, and for the
        // multi-brand and linked counters only sku-hair_dye-1 and sku-hair_dye-2, so the B9
        // lipstick and the B1 hair dye served here must stay out of those lists.
        BusinessBuild.serveBrandSet("sku-face_contour-1", "sku-face_contour-3", "sku-face_contour-2", "sku-face_contour-4",
                "sku-lipstick-1", "zz-lipstick-6@B9", "sku-hair_dye-1", "sku-hair_dye-3@B1");
    }

    @After
    public void leaveTheBusinessBuild() throws Exception {
        // Runs before the effect manager is cleared, undoing the brand that the test entered
        // through enterConsultation.
        BusinessBuild.leave();
        // The effect manager outlives the test: the next camera starts bare.
        ApplyEffectManager.getInstance().clearEffects();
    }

    @Test
    public void theOneBrandEyelinerPanelListsTheBrandsEyelinersAndPutsOneOnAndOff() throws Exception {
        // The brand is entered first; the camera opened after it shows that brand's panels.
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyeliner");
        // String.valueOf(panel) is the failure message, so a failing check names the panel class
        // that was shown, or "null".
        assertTrue(String.valueOf(panel), panel instanceof EyelinerPanel);
        // The panel's view already exists because showPanel returned the shown fragment.
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        // A single row would be only the none row; waiting for more than one means at least one of
        // the brand's items has loaded.
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        // The none row, then the item of each of the brand's eyeliners.
        assertEquals(Arrays.asList("sku-eye_liner-1", "sku-eye_liner-2"), listedSkus(colours, 1));

        tap(list, 1);
        // Read after the tap from the same adapter, so the guid is the one of the row that was
        // clicked.
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        // Polled rather than checked once, because the effect may be applied after the click
        // returns.
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LINES)));

        tap(list, 0);
        // The one-brand panels are checked through the applied-effects set, while the multi-brand
        // ones below check that the palette guid is null.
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
        assertEquals(((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getColors().get(0).getColor() & 0xFFFFFF,
                ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getColor() & 0xFFFFFF);
        // The applied strength must be 60, whatever colour row was tapped.
        assertEquals(60, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getIntensity());

        // Another colour tapped takes its place.
        tap(list, 2);
        // The adapter is fetched again, so the second row is read from whatever adapter the list
        // holds after the tap.
        BaseItemAdapter.PaletteItem second = (BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(2);
        Await.until("the second brow put on", () -> second.getGuid().equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_BROW)));
        // Checks that the colour changed too, not only the guid.
        assertEquals(second.getColors().get(0).getColor() & 0xFFFFFF, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getColor() & 0xFFFFFF);

        tap(list, 0);
        Await.until("the brow taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_BROW));
    }

    @Test
    public void theOneBrandContourAndHighlightListEachItemOfTheBrandsSkusOnceAndPutOneOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        // Each part lists, after the none row, every item of the brand's two SKUs of the part once.
        String[][] parts = {{"Face Contour", "sku-face_contour-1", "sku-face_contour-3"}, {"Highlight", "sku-face_contour-2", "sku-face_contour-4"}};
        // Both parts run against the same camera, one after the other; each is opened through
        // showPanel by its menu name.
        for (String[] part : parts) {
            Fragment panel = LiveCamera.showPanel(camera, part[0]);
            assertTrue(String.valueOf(panel), panel instanceof OneBrandContourPanel);
            RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
            Await.until("the brand's palettes", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
            BaseItemAdapter<?, ?> rows = (BaseItemAdapter<?, ?>) list.getAdapter();
            List<String> items = new ArrayList<>();
            // Starts at 1 to skip the none row and collects each item's guid without collapsing
            // repeats, so a doubled item makes the list longer than four and fails.
            for (int row = 1; row < rows.getItemCount(); row++) {
                items.add(((BaseItemAdapter.PaletteItem) rows.getItem(row)).getGuid());
            }
            // For the contour part this gives "sku-face_contour-3-item-2", the second item of the
            // part's second SKU.
            String other = part[2] + "-item-2";
            // Sorting makes the check ignore row order; the expected list is already in sorted
            // order, since "...-1-item-1" < "...-1-item-2" < "...-3-item-1" < "...-3-item-2".
            Collections.sort(items);
            assertEquals(Arrays.asList(part[1] + "-item-1", part[1] + "-item-2", part[2] + "-item-1", other), items);

            // The other SKU's item goes on as the part's palette, none takes it off.
            tap(list, rows.indexOf(other));
            // A reference check on the array row tells the contour part from the highlight part.
            boolean contour = part == parts[0];
            Await.until("the palette put on", () -> other.equals(paletteOn(contour)));
            tap(list, 0);
            // Both parts check that the whole FACE_CONTOUR mode is gone, since contour and
            // highlight are two regions of one setting.
            Await.until("the palette taken off", () -> !ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR));
        }
    }

    // The SKUs, by guid, whose items the rows from the first one on list; no item may be listed twice.
    private static List<String> listedSkus(BaseItemAdapter<?, ?> rows, int first) {
        // A HashSet's add returns false for a guid already seen, which is how a doubled item fails
        // the assert.
        Set<String> items = new HashSet<>();
        // The TreeSet sorts the SKU guids and keeps each once, so a SKU with several items is
        // listed a single time; for rows [none, a of sku-1, b of sku-2, c of sku-1] from row 1 the
        // result is [sku-1, sku-2].
        Set<String> skus = new TreeSet<>();
        for (int row = first; row < rows.getItemCount(); row++) {
            BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) rows.getItem(row);
            assertTrue(item.getGuid() + " listed twice", items.add(item.getGuid()));
            skus.add(item.getSkuGuid());
        }
        // Empty when first is at or past the row count.
        return new ArrayList<>(skus);
    }

    // The palette of the face contour's contour (or highlight) part that is on; null when none is.
    private static String paletteOn(boolean contour) {
        // The cast assumes the FACE_CONTOUR setting is a FaceContourSetting; a missing setting
        // gives null.
        FaceContourSetting setting = (FaceContourSetting) ApplyEffectManager.getInstance().getSetting(BeautyMode.FACE_CONTOUR);
        // Picks the contour region when contour is true and the highlight region otherwise, and is
        // null with no setting.
        FaceContourSetting.Region part = setting == null ? null : contour ? setting.getContour() : setting.getHighlight();
        // A setting left over after the mode was taken off still reads as null, because the mode
        // must also be in the applied effects.
        return ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.FACE_CONTOUR) && part != null ? part.getPaletteId() : null;
    }

    @Test
    public void theOneBrandFoundationPanelListsTheBrandsFoundationAndPutsItOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Foundation");
        assertTrue(String.valueOf(panel), panel instanceof SkinTonerPanel);
        // The one-brand foundation is checked by item guid; the multi-brand foundation test below
        // expects the SKU guid instead.
        putOnAndTakeOff(panel, BeautyMode.SKIN_TONER, "sku-skin_toner-1", "sku-skin_toner-2");
    }

    @Test
    public void theOneBrandLipstickPanelChangesTheColourToTheOneTapped() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Lipstick");
        assertTrue(String.valueOf(panel), panel instanceof OneBrandLipstickPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's colours", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        // Listed from row 0: the tests expect this panel's list to start with a colour and to have
        // no none row.
        assertEquals(Arrays.asList("sku-lipstick-1", "sku-lipstick-2"), listedSkus(colours, 0));

        // The SKU's first colour goes on as the panel opens; the second one tapped takes its place.
        String first = ((BaseItemAdapter.PaletteItem) colours.getItem(0)).getGuid();
        // No tap comes before this wait: the panel itself must put the first colour on as it
        // opens.
        Await.until("the first colour put on", () -> first.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
        tap(list, 1);
        BaseItemAdapter.PaletteItem second = (BaseItemAdapter.PaletteItem) colours.getItem(1);
        Await.until("the tapped colour put on", () -> second.getGuid().equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
        // Unlike the brow checks, the whole colour int is compared, alpha included.
        assertEquals(second.getColors().get(0).getColor(), ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.LIP_STICK).getColor());
    }

    @Test
    public void theMultiBrandLipstickPanelPutsATappedColourOn() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Lipstick");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandLipstickPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's colours", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // The multi-brand panel does have a none row, so listing starts at 1 here.
        assertEquals(Arrays.asList("sku-lipstick-1", "sku-lipstick-2"), listedSkus((BaseItemAdapter<?, ?>) list.getAdapter(), 1));

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getGuid();
        Await.until("the colour put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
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
        // Only the presence of the mode is checked, not which palette went on.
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
        // The none row, then the item of each of the brand's eyeliners.
        assertEquals(Arrays.asList("sku-eye_liner-1", "sku-eye_liner-2"), listedSkus(colours, 1));

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        Await.until("the item put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LINES)));

        tap(list, 0);
        // Here taking off is checked through the palette guid being null.
        Await.until("the eyeliner taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_LINES) == null);
    }

    @Test
    public void theMultiBrandEyebrowPanelPutsABrandsBrowOnWithItsColourAndStrengthAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eyebrows");
        // The multi-brand brow is expected as ConsultationEyebrowPanel2, not the one-brand
        // ConsultationEyebrowPanel.
        assertTrue(String.valueOf(panel), panel instanceof ConsultationEyebrowPanel2);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getGuid();
        Await.until("the brow put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_BROW)));
        // The brand's brow colour at the colour slider's strength, the original brow's.
        assertEquals(((BaseItemAdapter.PaletteItem) ((BaseItemAdapter<?, ?>) list.getAdapter()).getItem(1)).getColors().get(0).getColor() & 0xFFFFFF,
                ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getColor() & 0xFFFFFF);
        // The same strength of 60 as the one-brand brow panel.
        assertEquals(60, ApplyEffectManager.getInstance().getAppliedColor(BeautyMode.EYE_BROW).getIntensity());

        tap(list, 0);
        Await.until("the brow taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.EYE_BROW) == null);
    }

    @Test
    public void theMultiBrandFoundationPanelListsTheBrandsFoundationsAndPutsOneOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Foundation");
        assertTrue(String.valueOf(panel), panel instanceof SkinTonerConsultationPanel);
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        assertEquals(Arrays.asList("sku-skin_toner-1", "sku-skin_toner-2"), listedSkus(colours, 1));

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
        // Both eye colour tests share the lens steps and differ only in the brand entered and the
        // panel class expected.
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
        // The lens list uses a PatternAdapterBase rather than a BaseItemAdapter, and the lens is
        // checked as a pattern guid, not a palette guid.
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's lenses", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        tap(list, 1);
        // getItem(1) is the first lens after the none row.
        String lens = ((PatternAdapterBase<?, ?>) list.getAdapter()).getItem(1).getGuid();
        Await.until("the lens put on", () -> lens.equals(ApplyEffectManager.getInstance().getPatternGuid(BeautyMode.EYE_CONTACT)));

        tap(list, 0);
        // A null pattern guid for EYE_CONTACT means no lens is on.
        Await.until("the lens taken off", () -> ApplyEffectManager.getInstance().getPatternGuid(BeautyMode.EYE_CONTACT) == null);
    }

    @Test
    public void theOneBrandEyeShadowPanelPutsAPaletteOnAndOff() throws Exception {
        enterConsultation("B1");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eye Shadow");
        assertTrue(String.valueOf(panel), panel instanceof EyeShadowPanel2);
        putOnAndTakeOff(panel, BeautyMode.EYE_SHADOW, "sku-eye_shadow-1", "sku-eye_shadow-2");
    }

    @Test
    public void theMultiBrandEyeShadowPanelPutsAPaletteOnAndOff() throws Exception {
        enterConsultation("B3");
        CameraActivity camera = LiveCamera.open();

        Fragment panel = LiveCamera.showPanel(camera, "Eye Shadow");
        assertTrue(String.valueOf(panel), panel instanceof MultiBrandEyeShadowPanel);
        // One-brand and multi-brand eye shadow expect the same two SKUs and the same on and off
        // steps.
        putOnAndTakeOff(panel, BeautyMode.EYE_SHADOW, "sku-eye_shadow-1", "sku-eye_shadow-2");
    }

    // The panel lists the items of the brand's SKUs after its none row (first); its first item tapped goes on, the
    // none row takes it off.
    private static void putOnAndTakeOff(Fragment panel, BeautyMode mode, String... skus) throws Exception {
        // Serves panels whose list holds BaseItemAdapter palette items after a none row at
        // position 0.
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        BaseItemAdapter<?, ?> colours = (BaseItemAdapter<?, ?>) list.getAdapter();
        // The skus must be passed sorted, because listedSkus returns them in sorted order.
        assertEquals(Arrays.asList(skus), listedSkus(colours, 1));

        tap(list, 1);
        String item = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getGuid();
        // mode is a parameter that is never reassigned, so the lambda can use it.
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
        // As with the multi-brand foundation, the hair colour is expected under the tapped item's
        // SKU guid.
        String sku = ((BaseItemAdapter.PaletteItem) colours.getItem(1)).getSkuGuid();
        Await.until("the hair colour put on", () -> sku.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE)));

        tap(list, 0);
        Await.until("the hair colour taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE) == null);
    }

    @Test
    public void aOneBrandCounterThatOpensAnotherBrandsLinkShowsThatBrandsWatermarkAndOnlyItsHairDyes() throws Exception {
        enterConsultation("B1");
        // The B1 counter opens the link for B3; restarted follows, and the watermark and camera
        // are checked after both.
        BusinessBuild.start(BusinessBuild.link("B3"));
        BusinessBuild.restarted();
        // Compares the two files byte for byte; either file missing throws an IOException and
        // fails the test.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/com/pf/contentservice/content/files/consultation/watermark-3.png")),
                Files.readAllBytes(Paths.get(QuickLaunchPreferenceHelper.QuickLaunchSettings.getWatermarkPath())));

        // The camera is opened only after the restart, so it starts under the linked brand.
        Fragment panel = LiveCamera.showPanel(LiveCamera.open(), "Hair Dye");
        RecyclerView list = panel.getView().findViewById(R.id.livePanelMainMenuRecyclerView);
        Await.until("the brand's items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // sku-hair_dye-3, which the brand set gives to B1, must not show, though B1 was entered
        // first.
        assertEquals(Arrays.asList("sku-hair_dye-1", "sku-hair_dye-2"), listedSkus((BaseItemAdapter<?, ?>) list.getAdapter(), 1));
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
        // The one-brand hair colour is checked by item guid, unlike the multi-brand one above.
        Await.until("the hair colour put on", () -> item.equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE)));

        tap(list, 0);
        Await.until("the hair colour taken off", () -> ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE) == null);
    }

    // The business build's launcher takes the brand id, which downloads the brand's items.
    private static void enterConsultation(String brandId) throws Exception {
        BusinessBuild.enterBrand(brandId);
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        // The panel's loading spinner covers the lists while a reload runs: a user taps after it.
        Await.until("the panel's loading", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        // Exact sizes make the list lay out its rows; without measure and layout there would be no
        // view holders and the lookup below would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Laid out at the measured size; a row that does not fit in this area has no holder
        // either, and the click below would throw a NullPointerException.
        list.layout(0, 0, 1080, 400);
        // performClick runs the row's click listener as a user's tap would, so the panel's own
        // handler decides what goes on or off.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
