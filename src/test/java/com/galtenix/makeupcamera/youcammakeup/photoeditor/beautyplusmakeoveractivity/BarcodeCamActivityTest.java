package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pf.cameraview.BaseCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeCamActivityTest {

    @After
    public void clearScene() {
        BaseCamera.setScene(null);
    }

    @Test
    public void aScannedProductCodeOpensTheMakeupCameraOnItsSku() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StartApp.launch(StartApp.startIntent());
        Activity scanner = StartApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/barcode"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class));
        assertTrue(scanner instanceof BarcodeCamActivity);

        // The product's code is held up to the camera.
        BitMatrix code = new MultiFormatWriter().encode("4710000000011", BarcodeFormat.EAN_13, 400, 160);
        Bitmap picture = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    picture.setPixel(x + 40, y + 40, Color.BLACK);
                }
            }
        }
        BaseCamera.setScene(picture);

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lipstick", next.getStringExtra("SkuType"));
        assertEquals("sku-lipstick-1", next.getStringExtra("SkuGuid"));
        assertEquals("sku-lipstick-1-item-2", next.getStringExtra("SkuItemGuid"));
    }
}
