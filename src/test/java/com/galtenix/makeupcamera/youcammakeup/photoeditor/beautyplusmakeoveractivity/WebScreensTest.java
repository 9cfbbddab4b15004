package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void goPremiumShowsTheStorePageAndABuyThatBillingDoesNotConfirmLeavesPremiumLocked() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_premium).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IAPWebViewActivity.class.getName(), next.getComponent().getClassName());
        IAPWebViewActivity store = (IAPWebViewActivity) StartApp.launch(next);

        WebView page = findWebView(store.getWindow().getDecorView());
        SettingsTest.await(() -> page.getUrl() != null && page.getUrl().contains("/files/store.html"));
        assertTrue(page.getUrl().startsWith(System.getProperty("ymk.content.host")));

        assertTrue(store.shouldOverrideUrlLoading(page, "ymk://purchase?sku=" + IAPInfo.PREMIUM_SKU));
        assertEquals(store.getString(R.string.more_error), ShadowToast.getTextOfLatestToast());
        assertTrue(store.isFinishing());
        assertFalse(IAPInfo.getInstance().isPremium());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void thePhotoQrCodePageShowsThePhotoAndTellsWhenNoCodeCanBeMade() throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "look.jpg");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(photo));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoQRCodeActivity.class)
                .putExtra("KEY_IMAGE_URI", android.net.Uri.fromFile(photo));
        Activity page = org.robolectric.Robolectric.buildActivity(PhotoQRCodeActivity.class, open).setup().get();
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.photoQRCodeImage)).getDrawable() != null);
        SettingsTest.await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return page.findViewById(R.id.photoQRCodeErrorLayout).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, page.findViewById(R.id.photoQRCodeContentLayout).getVisibility());
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
