/*
 * Robolectric tests of the live-stream camera screens switching into and out of camera mode.
 * Before each test, camera and audio permissions are granted, a front camera is registered and the
 * app is started. One test enters live mode on the audience screen and checks that the stream
 * panels hide and the camera layout shows, then that leaving restores them. The other enters
 * sponsored mode with a cart, opens the product panel and checks that back is handled there
 * without finishing the screen. Native graphics mode lets the views draw for real.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProductPanelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The makeup camera over a live stream, opened by the stream's "try it" (the live core's enterLiveMode). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamCameraTest {

    @Before
    public void startApp() throws Exception {
        // Permissions are granted before any screen starts, so the camera screens find them
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera index 0 as facing front; the screens built below look up a camera from
        // this list.
        ShadowCamera.addCameraInfo(0, front);
        StartApp.launch(StartApp.startIntent());
    }

    @Test
    public void aStreamsTryItOpensTheCameraOverTheStreamAndLeavingItBringsTheStreamBack() {
        // buildActivity(...).setup() takes the screen through create, start and resume with an
        // empty intent, without going through the launcher.
        CameraLiveAudienceActivity screen = Robolectric.buildActivity(CameraLiveAudienceActivity.class, new Intent()).setup().get();
        screen.enterLiveMode(new Intent().putExtra("LiveCameraMode", true));
        // The main looper is idled so view changes that entering live mode posts are applied
        // before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.livePanel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.liveInfoView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_layout).getVisibility());

        screen.exitLiveMode();
        // These checks run without idling, so leaving live mode must change the views at once.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.livePanel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.camera_layout).getVisibility());
    }

    @Test
    public void aSponsoredStreamShowsItsCartAndProductsOverTheCameraAndBackClosesTheProductsFirst() {
        CameraPostActivity screen = Robolectric.buildActivity(CameraPostActivity.class, new Intent()).setup().get();
        // Both extras are needed here: sponsored mode together with the cart flag is what the
        // checkout button check relies on.
        screen.enterLiveMode(new Intent().putExtra("SponsoredMode", true).putExtra("extra_contain_shopping_cart", true));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_cam_checkout_btn).getVisibility());

        screen.showProductPanel(new Bundle());
        ShadowLooper.idleMainLooper();
        // The panel is expected as a ProductPanelDialog fragment placed in the purchase container,
        // which is also made visible.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.product_purchase_container) instanceof ProductPanelDialog);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_purchase_container).getVisibility());

        // handleBack returning true means the screen consumed back; together with isFinishing
        // being false, the open panel took it rather than the screen closing.
        assertTrue(screen.handleBack());
        assertFalse(screen.isFinishing());
    }
}
