/*
 * Robolectric tests, with native graphics so read-back pixels are real, drive the photo editor
 * through the PhotoEditor and PhotoInEditor helpers. They check both the bitmap the viewer shows
 * and the shared StatusManager state. The first test opens a white photo directly and swaps
 * feature panels into the bottom panel slot. The second opens a photo through the library, applies
 * a lipstick colour, then walks undo and redo. Each step is followed by settle(), because renders
 * and history saves post back to the main looper.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick.LipstickPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.ShineRemovalPanel;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditViewActivityTest {

    @Test
    public void aPhotoOpensAndTheMenuSwitchesBetweenFeaturePanels() throws Exception {
        // open writes a 40x40 all-white PNG to the cache dir and opens it, so the pixel read at
        // (5,5) is white before any makeup.
        PhotoEditor editor = PhotoEditor.open();
        assertEquals(Color.WHITE, editor.shownPixel());
        assertTrue(StatusManager.getInstance().getImageState(editor.activity.getImageId()).isReady());

        // show sets the StatusManager beauty mode from the panel, then commits with commitNow, so
        // the fragment already sits in the bottom slot when show returns.
        EyeShadowPanel shadow = editor.show(new EyeShadowPanel());
        assertSame(shadow, panelShown(editor));
        assertNotNull(editor.activity.findViewById(R.id.featureItemList));

        ShineRemovalPanel shine = editor.show(new ShineRemovalPanel());
        assertSame(shine, panelShown(editor));
        // isShown needs the view and every ancestor visible, so this proves the slider is on
        // screen, not just inflated.
        assertTrue(editor.activity.findViewById(R.id.unitSeekBar).isShown());
    }

    // Undo and redo show over the feature panel the menu opened, and take the user's taps.
    @Test
    public void redoBringsBackTheStepUndoTook() throws Exception {
        // Id 51 is opened by no other test here, so editor buffers cached under an id from earlier
        // tests cannot pass the pixel checks.
        EditViewActivity activity = PhotoInEditor.open(51);
        PhotoEditor editor = new PhotoEditor(activity);
        int photo = editor.shownPixel();
        // The Mouth tap opens the group's first feature; openFeature taps Lipstick only if that
        // feature is not already LipstickPanel.
        PhotoInEditor.openFeature(activity, "Mouth", "Lipstick", LipstickPanel.class);
        // tapRow lays the grid out at 1000x200 so view holders exist, then clicks position 1, the
        // second colour.
        editor.tapRow(R.id.colorGridView, 1);
        int lips = editor.shownPixel();
        assertNotEquals(photo, lips);
        View redo = activity.findViewById(R.id.editViewRedoBtn);
        // With no step undone yet, there is nothing to redo.
        assertFalse(redo.isEnabled());

        PhotoInEditor.tap(activity.findViewById(R.id.editViewUndoBtn));
        PhotoEditor.settle();
        // Undo leaves no lipstick colour data in the step at all (null, not an empty entry).
        assertNull(editor.edit().getColorData(BeautyMode.LIP_STICK));
        assertEquals(photo, editor.shownPixel());
        assertTrue(redo.isEnabled());

        // The editor takes a tap half a second after the last one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PhotoInEditor.tap(redo);
        PhotoEditor.settle();
        // Redo must restore the guid of the colour tapped at position 1.
        assertEquals("sku-lipstick-1-item-1", editor.edit().getColorData(BeautyMode.LIP_STICK).getPaletteGuid());
        assertEquals(lips, editor.shownPixel());
        assertFalse(redo.isEnabled());
    }

    /**
     * The bottom container holds whichever feature fragment was last put there, so this returns
     * the current panel.
     */
    private static Fragment panelShown(PhotoEditor editor) {
        return editor.activity.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
    }
}
