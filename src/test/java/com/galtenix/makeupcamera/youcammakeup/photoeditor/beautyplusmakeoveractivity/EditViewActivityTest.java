package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.ShineRemovalPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditViewActivityTest {

    @Test
    public void aPhotoOpensAndTheMenuSwitchesBetweenFeaturePanels() throws Exception {
        PhotoEditor editor = PhotoEditor.open();
        assertEquals(Color.WHITE, editor.shownPixel());
        assertTrue(StatusManager.getInstance().getImageState(editor.activity.getImageId()).isReady());

        EyeShadowPanel shadow = editor.show(new EyeShadowPanel());
        assertSame(shadow, panelShown(editor));
        assertNotNull(editor.activity.findViewById(R.id.featureItemList));

        ShineRemovalPanel shine = editor.show(new ShineRemovalPanel());
        assertSame(shine, panelShown(editor));
        assertTrue(editor.activity.findViewById(R.id.unitSeekBar).isShown());
    }

    private static Fragment panelShown(PhotoEditor editor) {
        return editor.activity.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
    }
}
