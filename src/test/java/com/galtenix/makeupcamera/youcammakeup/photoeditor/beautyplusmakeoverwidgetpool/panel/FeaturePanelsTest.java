/*
 * Robolectric tests that put each makeup and accessory panel in the photo editor, tap its rows or
 * move its slider, and then check two things: the edit the data center records (SKU, palette,
 * pattern, colour, strength) and the pixel the editor shows. Some tests start from
 * PhotoEditor.open() and show(panel). Others open a photo with PhotoInEditor.open(n) and reach the
 * panel through openFeature, as a user would through the menus. After every tap the tests call
 * PhotoEditor.settle() before they read anything, because the record and the render are only
 * checked once queued work has run. The helpers tapShown, secondSkuOn and noneBringsBack lay out a
 * list and tap the row where it is drawn, then compare channels of the shown pixel.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoEditor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PhotoInEditor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.EarringsPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.HatAccessoryPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.NecklaceAccessoryPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider.FaceReshaperPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush.BlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.doubleeyelid.DoubleEyelidPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes.EyelashesPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeliner.EyelinerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.FaceContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.HighlightContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facepaint.FacePaintPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.foundation.FaceFoundationPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.HairDyePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick.LipstickPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.toggle.BlemishRemovalPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig.WigPanelFragment;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make the editor really draw its bitmaps, so shownPixel and drawnPixel read
 * rendered colours and not blank ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturePanelsTest {

    @Test
    public void aChosenItemGoesOnThePhotoWithItsColourAndStrengthAndUndoTakesItBack() throws Exception {
        // With PhotoEditor.open the shown pixel is white before any edit, so the tests below
        // compare against Color.WHITE.
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new EyeShadowPanel());

        // In this list, row 0 is already an item and not "none": it records the first eye shadow
        // SKU.
        editor.tapRow(R.id.featureItemList, 0);
        DataEditCenter.ColorEditData shadow = editor.edit().getColorData(BeautyMode.EYE_SHADOW);
        assertEquals("sku-eye_shadow-1", shadow.getSkuGuid());
        assertEquals(Color.parseColor("#3C3C46"), shadow.getColors().get(0).getColor());
        // With no slider moved, 50 is the strength the item is recorded with.
        assertEquals(50, shadow.getIntensity());
        assertNotEquals(Color.WHITE, editor.shownPixel());

        // Undo removes the whole eye shadow entry, so the colour data becomes null and not an
        // empty list.
        PhotoInEditor.tap(editor.activity.findViewById(R.id.editViewUndoBtn));
        PhotoEditor.settle();
        assertNull(editor.edit().getColorData(BeautyMode.EYE_SHADOW));
        assertEquals(Color.WHITE, editor.shownPixel());

        // The same editor then takes the blemish toggle panel; setChecked fires the switch's
        // listener as a user's flip would.
        editor.show(new BlemishRemovalPanel());
        ((CompoundButton) editor.activity.findViewById(R.id.item_switch)).setChecked(true);
        PhotoEditor.settle();
        assertTrue(editor.edit().getBlemishRemoval());
    }

    @Test
    public void aBlushTappedGoesOnThePhotoAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new BlushPanel());

        // In the colour grid, row 0 is "none" and row 1 is the first blush.
        editor.tapRow(R.id.colorGridView, 1);
        DataEditCenter.ColorEditData blush = editor.edit().getColorData(BeautyMode.BLUSH);
        assertEquals("sku-blush-1", blush.getSkuGuid());
        assertEquals(Color.parseColor("#F0967D"), blush.getColors().get(0).getColor());
        assertNotEquals(Color.WHITE, editor.shownPixel());

        editor.tapRow(R.id.colorGridView, 0);
        // "None" leaves the blush entry in place with an empty colour list. The lipstick test
        // below shows the other outcome, where the entry becomes null.
        assertTrue(editor.edit().getColorData(BeautyMode.BLUSH).getColors().isEmpty());
        assertEquals(Color.WHITE, editor.shownPixel());
    }

    @Test
    public void anEyeColourTappedGoesOnTheEyesWithItsStrengthAndLensSize() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new EyeColorPanel());

        editor.tapRow(R.id.colorGridView, 0);
        // Eye colour is recorded in the general entry, and its palette guid carries the item
        // suffix.
        DataEditCenter.Entry lens = editor.edit().getEntry();
        assertEquals("sku-eye_contact-1-item-1", lens.getPaletteGuid());
        assertEquals(Color.parseColor("#3C78C8"), lens.getColors().get(0).getColor());
        assertEquals(40, (int) lens.getColorIntensity());
        // Lens size starts at 0 when an eye colour goes on.
        assertEquals(0, (int) lens.getSizeIntensity());
        assertNotEquals(Color.WHITE, editor.shownPixel());
    }

    @Test
    public void anEyelinerTappedGoesOnThePhoto() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new EyelinerPanel());

        // Row 1 is the first eyeliner, because row 0 is "none".
        editor.tapRow(R.id.colorGridView, 1);
        DataEditCenter.ColorEditData liner = editor.edit().getColorData(BeautyMode.EYE_LINES);
        assertEquals("sku-eye_liner-1", liner.getSkuGuid());
        assertEquals(Color.parseColor("#141414"), liner.getColors().get(0).getColor());
        assertEquals(50, liner.getIntensity());
        assertNotEquals(Color.WHITE, editor.shownPixel());
    }

    // From the start, Eye then Eyelashes: a lash or mascara tapped where it is drawn goes on, and
    // no spinner is left over the editor once the lash is drawn.
    @Test
    public void anEyelashOrMascaraTappedGoesOnThePhotoAsAKeptStepNoneTakesItOffUndoTakesItBack() throws Exception {
        // This photo is not plain white, so the pixel it shows before any edit is kept and
        // compared against later.
        EditViewActivity activity = PhotoInEditor.open(60);
        PhotoEditor editor = new PhotoEditor(activity);
        int photo = editor.shownPixel();
        PhotoInEditor.openFeature(activity, "Eye", "Eyelashes", EyelashesPanel.class);
        // Opening the panel must not leave a loading dialog over the window.
        noDialogShows();

        // tapShown taps the row's drawn view, not the adapter, so the tap goes through the layout
        // as a finger's would.
        tapShown(editor, R.id.eyelashContainer, 1);
        noDialogShows();
        DataEditCenter.ColorEditData lashes = editor.edit().getColorData(BeautyMode.EYE_LASHES);
        assertEquals("sku-eye_lashes-1", lashes.getSkuGuid());
        assertEquals(Color.parseColor("#0A0A0A"), lashes.getColors().get(0).getColor());
        assertNotEquals(photo, editor.shownPixel());

        // Row 0 is "none": the colours become empty and the photo's own pixel comes back.
        tapShown(editor, R.id.eyelashContainer, 0);
        assertTrue(editor.edit().getColorData(BeautyMode.EYE_LASHES).getColors().isEmpty());
        assertEquals(photo, editor.shownPixel());

        // The mascara tab switches to another list, but its items are still recorded under
        // EYE_LASHES, here with the second SKU.
        PhotoInEditor.tap(activity.findViewById(R.id.room_tab_mascara));
        PhotoEditor.settle();
        noDialogShows();
        tapShown(editor, R.id.mascaraContainer, 1);
        noDialogShows();
        DataEditCenter.ColorEditData mascara = editor.edit().getColorData(BeautyMode.EYE_LASHES);
        assertEquals("sku-eye_lashes-2", mascara.getSkuGuid());
        assertEquals(Color.parseColor("#3C2814"), mascara.getColors().get(0).getColor());
        assertNotEquals(photo, editor.shownPixel());
        tapShown(editor, R.id.mascaraContainer, 0);
        assertEquals(photo, editor.shownPixel());
        // The mascara goes on again so that the undo below has something to take back.
        tapShown(editor, R.id.mascaraContainer, 1);

        // The panel's edits are one step: undo takes them all back.
        PhotoInEditor.tap(editor.activity.findViewById(R.id.editViewUndoBtn));
        PhotoEditor.settle();
        // After undo the lashes entry is null, not merely empty.
        assertNull(editor.edit().getColorData(BeautyMode.EYE_LASHES));
        assertEquals(photo, editor.shownPixel());
        // Closed as the app closes a feature: the panel stops hearing the engine's later renders.
        editor.activity.closeFeatureRoom(() -> { });
    }

    // Nothing covers the editor's window: no dialog shown is left showing.
    private static void noDialogShows() {
        // The shadow's list keeps every dialog that was ever shown, dismissed ones included, so
        // each one is checked for whether it still shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog + " shows", dialog.isShowing());
        }
    }

    @Test
    public void aLipstickTappedGoesOnTheLipsAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new LipstickPanel());

        // Row 2 is the second item of the first SKU, which is why the palette guid ends in item-2.
        editor.tapRow(R.id.colorGridView, 2);
        DataEditCenter.ColorEditData lipstick = editor.edit().getColorData(BeautyMode.LIP_STICK);
        assertEquals("sku-lipstick-1-item-2", lipstick.getPaletteGuid());
        assertEquals(Color.parseColor("#A01E32"), lipstick.getColors().get(0).getColor());
        assertEquals(50, lipstick.getIntensity());
        assertNotEquals(Color.WHITE, editor.shownPixel());

        editor.tapRow(R.id.colorGridView, 0);
        // For lipstick, "none" removes the entry outright, so it reads as null.
        assertNull(editor.edit().getColorData(BeautyMode.LIP_STICK));
        assertEquals(Color.WHITE, editor.shownPixel());
    }

    // The SKU panel lists the feature's SKUs; the one chosen lists its items, each drawn in its colour.
    @Test
    public void aLipstickOrEyeColourOfTheSecondSkuChosenInTheSkuPanelGoesOn() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(54);
        PhotoEditor editor = new PhotoEditor(activity);
        PhotoInEditor.openFeature(activity, "Mouth", "Lipstick", LipstickPanel.class);
        RecyclerView colors = activity.findViewById(R.id.colorGridView);
        // Each row's swatch is drawn in its colour: row 0, the "none" swatch, draws white, and
        // rows 1 and 2 draw their items' colours.
        assertEquals(Color.WHITE, PhotoInEditor.drawnPixel(colors.getChildAt(0)));
        assertEquals(Color.parseColor("#C8283C"), PhotoInEditor.drawnPixel(colors.getChildAt(1)));
        assertEquals(Color.parseColor("#A01E32"), PhotoInEditor.drawnPixel(colors.getChildAt(2)));
        RecyclerView skus = activity.findViewById(R.id.skuSeriesGridView);
        // The SKU list holds exactly two SKUs for lipstick.
        assertEquals(2, skus.getAdapter().getItemCount());

        // Choosing SKU row 1 refills the colour grid with that SKU's items; row 1 is then its
        // first item.
        editor.tapRow(R.id.skuSeriesGridView, 1);
        editor.tapRow(R.id.colorGridView, 1);
        DataEditCenter.ColorEditData lipstick = editor.edit().getColorData(BeautyMode.LIP_STICK);
        assertEquals("sku-lipstick-2", lipstick.getSkuGuid());
        assertEquals(Color.parseColor("#E6A0A0"), lipstick.getColors().get(0).getColor());

        // The eye colour panel reuses the same SKU list id, so the same two taps choose its second
        // SKU.
        PhotoInEditor.openFeature(activity, "Eye", "Eye Color", EyeColorPanel.class);
        editor.tapRow(R.id.skuSeriesGridView, 1);
        editor.tapRow(R.id.colorGridView, 0);
        // Eye colour items start at row 0, so row 0 here is the second SKU's first item.
        assertEquals("sku-eye_contact-2-item-1", editor.edit().getEntry().getPaletteGuid());
    }

    // Each panel lists both SKUs of its feature; after an item of the first, one of the second
    // lays its own colour over the photo, and none (the eye colour's original look) brings the
    // photo back.
    @Test
    public void anItemOfTheSecondSkuTintsThePhotoInItsColourAndNoneBringsItBack() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(58);
        PhotoEditor editor = new PhotoEditor(activity);
        int photo = editor.shownPixel();
        // Each call passes the row of the first item in that panel's colour grid, and the colour
        // of that row under the second SKU.
        secondSkuOn(editor, photo, "Face", "Skin Tone", FaceFoundationPanel.class, 1, "#D2A078");
        noneBringsBack(editor, photo, R.id.colorGridView);
        secondSkuOn(editor, photo, "Eye", "Eyeliner", EyelinerPanel.class, 1, "#50321E");
        noneBringsBack(editor, photo, R.id.colorGridView);
        // Eye colour items begin at row 0, so its "none" lives on the pattern tab, which is opened
        // next.
        secondSkuOn(editor, photo, null, "Eye Color", EyeColorPanel.class, 0, "#8C6432");
        // No settle is needed here, because noneBringsBack lays the window out and settles after
        // its own tap.
        PhotoInEditor.tap(activity.findViewById(R.id.room_tab_pattern));
        noneBringsBack(editor, photo, R.id.patternGridView);
        secondSkuOn(editor, photo, null, "Eyebrows", EyebrowsPanel.class, 1, "#5A5A5A");
        noneBringsBack(editor, photo, R.id.colorGridView);
        secondSkuOn(editor, photo, "Hair", "Hair Dye", HairDyePanel.class, 1, "#6E1E32");
        noneBringsBack(editor, photo, R.id.colorGridView);
    }

    /**
     * Opens the feature, puts on an item of the first SKU, then switches to SKU row 1 and taps the
     * same row. The second SKU's item therefore replaces an edit that is already on the photo, and
     * the check is that its colour is what gets blended in.
     */
    private static void secondSkuOn(PhotoEditor editor, int photo, String group, String feature,
            Class<? extends EditingSessionPanel> panel, int row, String colour) throws Exception {
        PhotoInEditor.openFeature(editor.activity, group, feature, panel);
        // The feature name is the assertion message, so a failure says which panel lacked two
        // SKUs.
        assertEquals(feature, 2, ((RecyclerView) editor.activity.findViewById(R.id.skuSeriesGridView)).getAdapter().getItemCount());
        tapShown(editor, R.id.colorGridView, row);
        tapShown(editor, R.id.skuSeriesGridView, 1);
        tapShown(editor, R.id.colorGridView, row);
        // The engine lays the colour over the photo at the item's strength: each channel moves
        // the same part of the way from the photo's value to the colour's.
        int item = Color.parseColor(colour);
        int pixel = editor.shownPixel();
        // far starts at blue (shift 0) and moves to green (8) or red (16) only where item and
        // photo differ by strictly more, so a tie keeps the lower shift.
        int far = 0;
        for (int shift = 8; shift <= 16; shift += 8) {
            // The channel with the largest item-to-photo gap gives the most exact part and keeps
            // the divisor away from zero. For example, a gap of 120 against one of 10 makes a
            // one-step rounding error cost under 1 percent instead of 10.
            far = Math.abs(channel(item, shift) - channel(photo, shift)) > Math.abs(channel(item, far) - channel(photo, far)) ? shift : far;
        }
        // The float cast avoids integer division. Worked example: photo red 100, item red 200,
        // shown red 150 give (150 − 100) / (200 − 100) = 0.5.
        float part = (channel(pixel, far) - channel(photo, far)) / (float) (channel(item, far) - channel(photo, far));
        // A part of 0 means nothing changed, a negative part means the pixel moved away from the
        // colour, and above 1 means it overshot; only a part in (0, 1] counts as "on".
        assertTrue(feature + " is on: " + Integer.toHexString(pixel), part > 0 && part <= 1);
        // All three colour channels must sit at photo + part × (item − photo), within 2 for
        // rounding. With part 0.5, photo green 40 and item green 80, green must read 60 ± 2. Alpha
        // (shift 24) is not checked.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(feature + " in " + colour + ": " + Integer.toHexString(pixel),
                    channel(photo, shift) + part * (channel(item, shift) - channel(photo, shift)), channel(pixel, shift), 2);
        }
    }

    private static int channel(int colour, int shift) {
        // >> binds tighter than &, so the colour is shifted first and then masked to its low 8
        // bits. Shift 16 gives red, 8 green and 0 blue of an ARGB int, and the mask also drops any
        // sign bits that the shift pulls in from alpha.
        return colour >> shift & 0xFF;
    }

    private static void noneBringsBack(PhotoEditor editor, int photo, int listId) throws Exception {
        // Row 0 of each list here is "none".
        tapShown(editor, listId, 0);
        // The colours are compared as hex strings so that a failure prints readable colours.
        assertEquals(Integer.toHexString(photo), Integer.toHexString(editor.shownPixel()));
    }

    // A finger's tap on the row where the list draws it.
    private static void tapShown(PhotoEditor editor, int listId, int position) throws Exception {
        RecyclerView list = editor.activity.findViewById(listId);
        // Laying out the root gives the list its rows and bounds. Without it,
        // findViewHolderForAdapterPosition can return null for a row not yet laid out, and the tap
        // below would fail.
        PhotoInEditor.layOut(list.getRootView());
        PhotoInEditor.tap(list.findViewHolderForAdapterPosition(position).itemView);
        PhotoEditor.settle();
    }

    // A hat on the photo shows its colours when its panel opens again.
    @Test
    public void aHatPutOnOffersItsColoursWhenItsPanelOpensAgain() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(56);
        PhotoEditor editor = new PhotoEditor(activity);
        PhotoInEditor.openFeature(activity, "Accessories", "Hat", HatAccessoryPanel.class);
        // Row 1 of the pattern list is the first hat, because row 0 is "none".
        editor.tapRow(R.id.accessoryPatternList, 1);
        // Leaving for another panel and coming back makes the hat panel open again, with the hat
        // already recorded on the photo.
        PhotoInEditor.openFeature(activity, "Mouth", "Lipstick", LipstickPanel.class);
        PhotoInEditor.openFeature(activity, "Accessories", "Hat", HatAccessoryPanel.class);
        // The reopened panel offers the hat's colours: one colour for this hat.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.accessoryColorList)).getAdapter().getItemCount());
    }

    // An eye shadow put on takes the slider's new strength when its panel opens again.
    @Test
    public void anEyeShadowPutOnTakesTheSlidersStrengthWhenItsPanelOpensAgain() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(139);
        PhotoEditor editor = new PhotoEditor(activity);
        PhotoInEditor.openFeature(activity, "Eye", "Eye Shadow", EyeShadowPanel.class);
        // Row 0 of the eye shadow list is its first item.
        editor.tapRow(R.id.featureItemList, 0);
        PhotoInEditor.openFeature(activity, null, "Eye Color", EyeColorPanel.class);
        PhotoInEditor.openFeature(activity, null, "Eye Shadow", EyeShadowPanel.class);

        SeekBar bar = activity.findViewById(R.id.featureIntensitySeekBar);
        ShadowSeekBar shadow = shadowOf(bar);
        // This imitates a drag: start, a new progress, then stop. setProgress alone reports its
        // change as not from the user.
        shadow.getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(80);
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        PhotoEditor.settle();
        // Progress 80 is recorded as strength 80, one to one.
        assertEquals(80, editor.edit().getColorData(BeautyMode.EYE_SHADOW).getIntensity());
    }

    // A contour put on takes the slider's new strength when its panel opens again.
    @Test
    public void aContourPutOnTakesTheSlidersStrengthWhenItsPanelOpensAgain() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(140);
        PhotoEditor editor = new PhotoEditor(activity);
        PhotoInEditor.openFeature(activity, "Face", "Face Contour", FaceContourPanel.class);
        // Row 0 of the contour list is its first item.
        editor.tapRow(R.id.featureItemList, 0);
        PhotoInEditor.openFeature(activity, null, "Blush", BlushPanel.class);
        PhotoInEditor.openFeature(activity, null, "Face Contour", FaceContourPanel.class);

        SeekBar bar = activity.findViewById(R.id.featureIntensitySeekBar);
        ShadowSeekBar shadow = shadowOf(bar);
        shadow.getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(80);
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        PhotoEditor.settle();
        // As with eye shadow, progress 80 is recorded as strength 80 on the contour.
        assertEquals(80, editor.edit().getColorData(BeautyMode.FACE_CONTOUR).getIntensity());
    }

    // The contour panel keeps its height: the photo shows above it, and its items and the menu's
    // Highlight take a finger's tap within the window.
    @Test
    public void aContourOrHighlightTappedWhereDrawnGoesOnThePhoto() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(57);
        PhotoEditor editor = new PhotoEditor(activity);
        int photo = editor.shownPixel();
        PhotoInEditor.openFeature(activity, "Face", "Face Contour", FaceContourPanel.class);
        // The whole window is laid out so that the viewer's height and the rows' positions are
        // real.
        PhotoInEditor.layOut(activity.getWindow().getDecorView());
        // A viewer over 500 px tall shows the panel did not take over the window.
        assertTrue(activity.findViewById(R.id.panZoomViewer).getHeight() > 500);
        // Child 0 is the first drawn row, which here is the first contour item.
        PhotoInEditor.tap(((RecyclerView) activity.findViewById(R.id.featureItemList)).getChildAt(0));
        PhotoEditor.settle();
        assertEquals("sku-face_contour-1", editor.edit().getColorData(BeautyMode.FACE_CONTOUR).getSkuGuid());
        assertNotEquals(photo, editor.shownPixel());

        PhotoInEditor.tap(PhotoInEditor.menuItem(activity, "Highlight"));
        // Highlight is a separate fragment, so the test waits until it fills the bottom slot
        // before touching its list.
        TestMediaStore.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom) instanceof HighlightContourPanel);
        PhotoEditor.settle();
        PhotoInEditor.tap(((RecyclerView) activity.findViewById(R.id.featureItemList)).getChildAt(0));
        PhotoEditor.settle();
        // The highlight's item is recorded under FACE_CONTOUR too, with the second SKU.
        assertEquals("sku-face_contour-2", editor.edit().getColorData(BeautyMode.FACE_CONTOUR).getSkuGuid());
        assertNotEquals(photo, editor.shownPixel());
    }

    // An accessory's row is drawn and takes a finger's tap: the accessory goes on the photo in its
    // colour and offers its colours; none takes it off.
    @Test
    public void anAccessoryTappedWhereDrawnGoesOnThePhotoInItsColourAndNoneTakesItOff() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(58);
        PhotoEditor editor = new PhotoEditor(activity);
        int photo = editor.shownPixel();
        PhotoInEditor.openFeature(activity, "Accessories", "Necklace", NecklaceAccessoryPanel.class);
        RecyclerView items = activity.findViewById(R.id.accessoryPatternList);
        // Child 1 is the first necklace, because child 0 is "none".
        PhotoInEditor.tap(items.getChildAt(1));
        PhotoEditor.settle();
        // The shown pixel equals the necklace colour exactly, so the necklace is drawn opaque
        // where shownPixel reads.
        assertEquals(Color.parseColor("#D2AA3C"), editor.shownPixel());
        PhotoInEditor.tap(((RecyclerView) activity.findViewById(R.id.accessoryColorList)).getChildAt(0));
        PhotoEditor.settle();
        // Tapping the first colour records it on the necklace's mask.
        assertEquals(Color.parseColor("#D2AA3C"), editor.edit().getNecklaceEdit().getMask().getColor());

        PhotoInEditor.tap(items.getChildAt(0));
        PhotoEditor.settle();
        assertEquals(photo, editor.shownPixel());
    }

    // The wig and eyelash panels list each SKU of their feature: an item of the second goes on the
    // photo in its colour, none takes it off.
    @Test
    public void aWigOrEyelashOfTheSecondSkuGoesOnThePhotoAndNoneTakesItOff() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(59);
        PhotoEditor editor = new PhotoEditor(activity);
        int photo = editor.shownPixel();
        PhotoInEditor.openFeature(activity, "Hair", "Hair Style", WigPanelFragment.class);
        RecyclerView skus = activity.findViewById(R.id.skuSeriesGridView);
        assertEquals(2, skus.getAdapter().getItemCount());
        // Child 1 of the SKU list is the second SKU; it refills the pattern grid.
        PhotoInEditor.tap(skus.getChildAt(1));
        PhotoEditor.settle();
        RecyclerView wigs = activity.findViewById(R.id.patternGridView);
        // Child 1 is the first wig of the second SKU, because child 0 is "none".
        PhotoInEditor.tap(wigs.getChildAt(1));
        PhotoEditor.settle();
        DataEditCenter.EditSnapshot wig = editor.edit().getWigSnapshot();
        assertEquals("pat-wig-3", wig.getPatternGuid());
        assertEquals(Color.parseColor("#1E1E1E"), wig.getColors().get(0).getColor());
        assertNotEquals(photo, editor.shownPixel());
        // Child 0 of the wig grid is "none" and restores the photo's pixel.
        PhotoInEditor.tap(wigs.getChildAt(0));
        PhotoEditor.settle();
        assertEquals(photo, editor.shownPixel());

        PhotoInEditor.openFeature(activity, "Eye", "Eyelashes", EyelashesPanel.class);
        RecyclerView lashes = activity.findViewById(R.id.eyelashContainer);
        // The lash list shows three rows; the tap below is on the last of them.
        assertEquals(3, lashes.getAdapter().getItemCount());
        PhotoInEditor.tap(lashes.getChildAt(2));
        PhotoEditor.settle();
        DataEditCenter.ColorEditData lash = editor.edit().getColorData(BeautyMode.EYE_LASHES);
        assertEquals("sku-eye_lashes-3", lash.getSkuGuid());
        assertEquals(Color.parseColor("#50321E"), lash.getColors().get(0).getColor());
        assertNotEquals(photo, editor.shownPixel());
        // Child 0 of the lash list is "none".
        PhotoInEditor.tap(lashes.getChildAt(0));
        PhotoEditor.settle();
        assertEquals(photo, editor.shownPixel());
    }

    // The wig's bar runs mirrored: dragged to three quarters of its width it shows and records 75.
    @Test
    public void theWigStrengthSetToThreeQuartersIsRecordedAs75() throws Exception {
        EditViewActivity activity = PhotoInEditor.open(55);
        PhotoEditor editor = new PhotoEditor(activity);
        PhotoInEditor.openFeature(activity, "Hair", "Hair Style", WigPanelFragment.class);
        editor.tapRow(R.id.patternGridView, 1);
        View root = editor.activity.getWindow().getDecorView();
        PhotoInEditor.layOut(root);
        SeekBar bar = editor.activity.findViewById(R.id.unitSeekBar);
        int[] at = new int[2];
        ((View) bar.getParent()).getLocationInWindow(at);
        int pad = bar.getPaddingLeft();
        // The track runs inside the padding. x lies three quarters of the way along a track of
        // width − 2 × left padding, so both sides are taken to have the left padding.
        float x = at[0] + bar.getLeft() + pad + 0.75f * (bar.getWidth() - 2 * pad);
        float y = at[1] + bar.getTop() + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, dispatched from the root, reach the bar through the
        // window's own touch routing, as a finger's tap would.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        PhotoEditor.settle();
        // The record and the label beside the bar must both read 75.
        assertEquals(75, (int) editor.edit().getWigSnapshot().getIntensity());
        assertEquals("75", ((TextView) editor.activity.findViewById(R.id.unitSeekBarValue)).getText().toString());
    }

    @Test
    public void aFaceReshaperDragIsRecordedAsTheToolsValue() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new FaceReshaperPanel());

        SeekBar bar = editor.activity.findViewById(R.id.unitSeekBar);
        ShadowSeekBar shadow = shadowOf(bar);
        shadow.getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // setProgress reports fromUser as false, so onProgressChanged is called by hand with true,
        // the way a real drag reports it.
        bar.setProgress(130);
        shadow.getOnSeekBarChangeListener().onProgressChanged(bar, 130, true);
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        PhotoEditor.settle();
        // Progress 130 is recorded as 30, so the tool's value is not the bar's raw progress.
        assertEquals(30, editor.edit().getSlider(BeautyMode.FACE_RESHAPER));
    }

    @Test
    public void anEyebrowColourTappedGoesOnTheBrowsAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new EyebrowsPanel());

        // Row 1 is the first colour, and it records both the palette and the pattern of the brow.
        editor.tapRow(R.id.colorGridView, 1);
        DataEditCenter.EyebrowSetting brow = editor.edit().getEyebrowSetting();
        assertEquals("sku-eye_brow-1-item-1", brow.getPaletteGuid());
        assertEquals("pat-eye_brow-1", brow.getPatternGuid());
        assertEquals(Color.parseColor("#6E4B32"), brow.getColors().get(0).getColor());
        assertNotEquals(Color.WHITE, editor.shownPixel());

        // Row 0 is "none" and brings the plain white pixel back.
        editor.tapRow(R.id.colorGridView, 0);
        assertEquals(Color.WHITE, editor.shownPixel());
    }

    @Test
    public void aWigTappedGoesOnThePhotoAsAKeptStepAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new WigPanelFragment());

        // Row 1 is the first wig, because row 0 is "none".
        editor.tapRow(R.id.patternGridView, 1);
        DataEditCenter.EditSnapshot wig = editor.edit().getWigSnapshot();
        assertEquals("pat-wig-1", wig.getPatternGuid());
        assertEquals("sku-wig-1-item-1", wig.getPaletteGuid());
        assertEquals(Color.parseColor("#5A3C28"), wig.getColors().get(0).getColor());
        assertNotEquals(Color.WHITE, editor.shownPixel());

        editor.tapRow(R.id.patternGridView, 0);
        // "None" leaves a wig snapshot with an empty pattern guid, not a null snapshot.
        assertEquals("", editor.edit().getWigSnapshot().getPatternGuid());
        assertEquals(Color.WHITE, editor.shownPixel());
    }

    @Test
    public void aHairColourTappedGoesOnThePhotoAsAKeptStepAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new HairDyePanel());

        // Row 1 is the first hair colour, because row 0 is "none".
        editor.tapRow(R.id.colorGridView, 1);
        DataEditCenter.EditData2 dye = editor.edit().getHairDyeData();
        assertEquals("pal-hair_dye-1-1", dye.getPaletteGuid());
        assertEquals(Color.parseColor("#B4501E"), dye.getColors().get(0).getColor());

        editor.tapRow(R.id.colorGridView, 0);
        // "None" empties the dye's colours but keeps its data.
        assertTrue(editor.edit().getHairDyeData().getColors().isEmpty());
    }

    @Test
    public void aHatTappedGoesOnThePhotoWithItsColourAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new HatAccessoryPanel());

        // The hat records its SKU, and its category name is the item guid.
        editor.tapRow(R.id.accessoryPatternList, 1);
        DataEditCenter.HatEdit hat = editor.edit().getHatEdit();
        assertEquals("sku-hat-1", hat.getSkuGuid());
        assertEquals("sku-hat-1-item-1", hat.getCategoryName());
        editor.tapRow(R.id.accessoryColorList, 0);
        assertEquals(Color.parseColor("#C8A050"), editor.edit().getHatEdit().getMask().getColor());

        // "None" leaves the hat edit with an empty category name.
        editor.tapRow(R.id.accessoryPatternList, 0);
        assertEquals("", editor.edit().getHatEdit().getCategoryName());
    }

    // Earrings go on both ears through a setting of their own (the hair band and necklace panels
    // take the hat's path).
    @Test
    public void earringsTappedGoOnThePhotoWithTheirColourAndNoneTakesThemOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        editor.show(new EarringsPanel());

        // Row 1 is the first pair of earrings.
        editor.tapRow(R.id.accessoryPatternList, 1);
        DataEditCenter.EarringsSetting earrings = editor.edit().getEarringsSetting();
        assertEquals("sku-earrings-1", earrings.getSkuGuid());
        assertEquals("sku-earrings-1-item-1", earrings.getCategoryName());
        editor.tapRow(R.id.accessoryColorList, 0);
        // The chosen colour is stored on the earrings' own mask, not on the hat's.
        assertEquals(Color.parseColor("#F0EBE1"), editor.edit().getEarringsSetting().getMask().getColor());

        editor.tapRow(R.id.accessoryPatternList, 0);
        assertEquals("", editor.edit().getEarringsSetting().getCategoryName());
    }

    @Test
    public void aFacePaintTappedGoesOnThePhotoAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        // The wait happens before show, because the panel lists only the patterns stored when it
        // opens.
        awaitStored("pat-face_art-1");
        editor.show(new FacePaintPanel());

        editor.tapRow(R.id.patternRecyclerView, 1);
        // Exactly one pattern is selected: the one tapped.
        assertEquals(singletonList("pat-face_art-1"), editor.edit().getPatternState().getSelectedNames());

        editor.tapRow(R.id.patternRecyclerView, 0);
        assertTrue(editor.edit().getPatternState().getSelectedNames().isEmpty());
    }

    @Test
    public void aDoubleEyelidTappedGoesOnThePhotoWithItsStrengthAndNoneTakesItOff() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        awaitStored("pat-double_eyelid-1");
        editor.show(new DoubleEyelidPanel());

        // Row 1 is the first eyelid pattern; its default strength is 50.
        editor.tapRow(R.id.theGridView, 1);
        DataEditCenter.EditData eyelid = editor.edit().getEditData();
        assertEquals("pat-double_eyelid-1", eyelid.getPatternGuid());
        assertEquals(50, eyelid.getIntensity());

        editor.tapRow(R.id.theGridView, 0);
        // "None" leaves an empty pattern guid and a strength of 0.
        assertEquals("", editor.edit().getEditData().getPatternGuid());
        assertEquals(0, editor.edit().getEditData().getIntensity());
    }

    // These panels list the patterns stored when they open; the app stores its SKUs in the background.
    private static void awaitStored(String patternGuid) throws Exception {
        // Waits until the data center reports the pattern available; the label names the pattern,
        // so a timeout says which pattern never arrived.
        Await.until(patternGuid + " stored", () -> PanelDataCenter.isPatternAvailable(patternGuid));
    }
}
