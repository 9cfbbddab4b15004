/*
 * A Robolectric test of the looks panel opens the camera, shows the Looks tab and waits until the
 * panel lists three items, then checks their guids in order. A tap on the second row must make
 * ApplyEffectManager report look-2 and an eye-shadow effect. A tap on the third row must leave
 * look-2 applied and start the in-app purchase web activity. The guids and tap helpers reach into
 * the panel's item list and its RecyclerView.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging.PremiumLookPanel;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookPanelsTest {

    @Test
    public void theLooksPanelListsTheCameraLooksInOrderAppliesOneAndKeepsThePremiumOneLocked() throws Exception {
        CameraActivity camera = LiveCamera.open();
        PremiumLookPanel looks = (PremiumLookPanel) LiveCamera.showPanel(camera, "Looks");
        // The items load off the main thread, so the test polls until they arrive rather than
        // asserting at once.
        TestMediaStore.waitFor(() -> looks.getItems().size() == 3);
        assertEquals(guids(looks), java.util.Arrays.asList("look-1", "look-2", "look-3"));

        // A tap puts the look on the camera: its download's effects, and the look's name.
        tap(looks, 1);
        TestMediaStore.waitFor(() -> "look-2".equals(ApplyEffectManager.getInstance().getLookGuid()));
        assertTrue(ApplyEffectManager.getInstance().getAppliedEffects().contains(BeautyMode.EYE_SHADOW));

        // The premium look stays locked for the unpaid user: the store opens instead.
        tap(looks, 2);
        // One second of main-looper time lets any queued apply of look-3 run, so an unchanged guid
        // shows that it never went on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("look-2", ApplyEffectManager.getInstance().getLookGuid());
        // This takes the next intent the shadow recorded from startActivity, and the store's
        // activity must be that one.
        Intent store = shadowOf(camera).getNextStartedActivity();
        assertEquals("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.IAPWebViewActivity", store.getComponent().getClassName());
    }

    private static List<String> guids(LookEffectPanel panel) {
        List<String> guids = new ArrayList<>();
        for (LookEffectItem item : panel.getItems()) {
            // Every item is cast to LookItem, so an item of any other kind would throw
            // ClassCastException.
            guids.add(((LookEffectItem.LookItem) item).getGuid());
        }
        return guids;
    }

    private static void tap(LookEffectPanel panel, int position) {
        RecyclerView list = panel.getRootView().findViewById(R.id.lookEffectList);
        // Measuring at exactly 1080 by 400 and laying out makes the RecyclerView bind its visible
        // rows. Without a layout, findViewHolderForAdapterPosition returns null, and it does the
        // same for a position outside the laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
