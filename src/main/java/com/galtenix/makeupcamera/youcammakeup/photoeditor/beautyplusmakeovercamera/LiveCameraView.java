/*
 * Declares the screen contract a live camera controller works against. It has commands that change
 * panels, toolbar, preview and progress indicators, and queries for camera readiness and state,
 * the current tab and event mode, and whether SKUs are loaded or work is still in progress.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.net.Uri;

import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.makeupcam.camera.CameraState;

public interface LiveCameraView {

    void showSkuPanel();

    void hideSkuPanel();

    void applySku(SkuUnit2 skuUnit, int position);

    boolean isCameraReady();

    boolean isFrontFacing();

    CameraState getCameraState();

    void setTitle(CharSequence title);

    void setToolbarVisible(boolean visible);

    void setPreviewUri(Uri uri);

    void setLoading(boolean loading);

    void setProgress(int num);

    void setAnimating(boolean animating);

    void setSelectedIndex(int selectedIndex);

    // Recording a video rather than taking photos: the panels show their video look.
    boolean isVideoMode();

    LiveCategoryCtrl.TabCategory getTabCategory();

    YMKLiveCamEvent.Mode getMode();

    void showMessage(String message);

    ShoppingCartWidget getShoppingCartWidget();

    boolean isSkuLoaded();

    boolean isProcessing();

    void openUri(Uri uri);
}
