package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCamera;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pf.cameraview.BaseCamera;
import com.pf.contentservice.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeCamActivityTest {

    @After
    public void clearScene() {
        // The scene is set through a static call, so it is cleared after each test and the next
        // test does not start with this one's picture.
        BaseCamera.setScene(null);
    }

    @Test
    public void aScannedProductCodeOpensTheMakeupCameraOnItsSku() throws Exception {
        StartApp.launch(StartApp.startIntent());
        // The start installs the content set's SKUs in the background.
        Await.until("the lipstick installed", () -> PanelDataCenter.getPaletteIdOfSku("sku-lipstick-1") != null);
        openScanner();

        // The product's code is held up to the camera.
        BaseCamera.setScene(codePicture("4710000000011"));

        // Each round idles the main looper by 200 ms and sleeps 50 ms of real time, for up to 100
        // rounds, until the scanner has started another activity.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        // All three SKU extras must match what the code maps to: type "lipstick", the SKU
        // "sku-lipstick-1" and its item "sku-lipstick-1-item-2".
        assertEquals("lipstick", next.getStringExtra("SkuType"));
        assertEquals("sku-lipstick-1", next.getStringExtra("SkuGuid"));
        assertEquals("sku-lipstick-1-item-2", next.getStringExtra("SkuItemGuid"));

        // The camera it opens puts the item on once its frames run.
        CameraActivity camera = LiveCamera.start(next);
        LiveCamera.showFrames(camera, 180);
        // The item guid is also the palette guid the camera applies for lipstick.
        Await.until("the scanned lipstick on", () -> "sku-lipstick-1-item-2".equals(ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
    }

    @Test
    public void aCodeTheServiceDoesNotKnowKeepsTheScannerScanningWithNoSpinnerLeft() throws Exception {
        StartApp.launch(StartApp.startIntent());
        // The barcode requests the server has already recorded are counted first, so the loop
        // below only reacts to requests made after the scanner sees this picture.
        ContentServer server = StartApp.startContentService();
        long asked = server.getAsked().stream().filter(path -> path.contains("barcode")).count();
        Activity scanner = openScanner();
        BaseCamera.setScene(codePicture("4710000000028"));
        // The scanner reads the camera twice a second and asks the service what the code stands for.
        for (int i = 0; i < 100 && server.getAsked().stream().filter(path -> path.contains("barcode")).count() == asked; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // At least one new barcode request proves the scanner read the code and asked about it, so
        // the checks below are about an unknown answer and not about a code that was never read.
        assertTrue(server.getAsked().stream().filter(path -> path.contains("barcode")).count() > asked);
        // Ten more rounds give the service's reply time to be handled before the test checks what
        // the scanner did with it.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
        Dialog shown = ShadowDialog.getLatestDialog();
        // Any other dialog, or none at all, passes; only a LoadingDialog that is still showing
        // fails.
        assertFalse(shown instanceof LoadingDialog && shown.isShowing());
    }

    private static Activity openScanner() throws Exception {
        Activity scanner = StartApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/barcode"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class));
        // openScanner fails the calling test here if the link opened some other screen.
        assertTrue(scanner instanceof BarcodeCamActivity);
        assertTrue(LiveCamera.allowAsked(scanner));
        return scanner;
    }

    // A product's code (EAN-13) printed black on white.
    private static Bitmap codePicture(String digits) throws Exception {
        // The code is drawn at 400 by 160 with a 40 pixel white margin on each side, so the
        // picture is 80 pixels wider and taller than the matrix and the bars have clear space
        // around them.
        BitMatrix code = new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, 400, 160);
        Bitmap picture = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only set modules are painted black; everything else stays white from eraseColor.
                if (code.get(x, y)) {
                    picture.setPixel(x + 40, y + 40, Color.BLACK);
                }
            }
        }
        return picture;
    }
}
