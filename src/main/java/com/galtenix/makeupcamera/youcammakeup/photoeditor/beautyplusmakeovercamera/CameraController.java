package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.net.Uri;
import android.view.View;

import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.CameraState;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a live makeup camera shares with its panels: the effect controller, the camera and
 * capture flags, the selected category and the sku panel. Screens extend it with their own views.
 */
public abstract class CameraController implements LiveCameraView, LiveCategoryView {

    /**
     * What the panels apply effects through.
     */
    public static class LiveContext {
        private final ApplyEffectCtrl applyEffectCtrl;
        private final CameraState cameraState;

        LiveContext(ApplyEffectCtrl applyEffectCtrl) {
            this.applyEffectCtrl = applyEffectCtrl;
            this.cameraState = new CameraState(applyEffectCtrl);
        }

        public ApplyEffectCtrl getApplyEffectCtrl() {
            return applyEffectCtrl;
        }

        public CameraState getCameraState() {
            return cameraState;
        }
    }

    private final LiveContext liveContext = new LiveContext(new ApplyEffectCtrl());
    private final List<LiveCategoryCtrl.LiveCategory> liveCategories = new ArrayList<>();
    private LiveCategoryCtrl.LiveCategory selectedCategory = LiveCategoryCtrl.LiveCategory.NONE;
    private LiveCategoryCtrl.TabCategory tabCategory = LiveCategoryCtrl.TabCategory.LOOKS;
    private YMKLiveCamEvent.Mode mode = YMKLiveCamEvent.Mode.CAMERA;
    private ShoppingCartWidget shoppingCartWidget;
    private View skuPanelContainer;
    private SkuUnit2 appliedSkuUnit;
    private CharSequence title;
    private Uri previewUri;
    private boolean cameraReady;
    private boolean frontFacing = true;
    private boolean skuPanelShown;
    private boolean toolbarVisible = true;
    private boolean loading;
    private boolean animating;
    private boolean skuLoaded;
    private boolean processing;
    private boolean capturing;
    private boolean videoMode;
    private boolean fullScreenPreview;
    private int progress;
    private int selectedIndex;
    private String lastMessage;

    /**
     * The template applied for the mode, by the pattern the effect manager holds.
     */
    public static String getTemplateGuid(BeautyMode beautyMode) {
        return ApplyEffectManager.getInstance().getPatternGuid(beautyMode);
    }

    public LiveContext getLiveContext() {
        return liveContext;
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return liveContext.getApplyEffectCtrl();
    }

    @Override
    public CameraState getCameraState() {
        return liveContext.getCameraState();
    }

    /**
     * Takes a picture of the preview. Without a preview renderer there is no frame; the result
     * carries the effects applied at the time of the call.
     */
    public ListenableFuture<LiveMakeupCtrl.CaptureResult> capture() {
        capturing = true;
        try {
            return Futures.immediateFuture(new LiveMakeupCtrl.CaptureResult(null,
                    ApplyEffectManager.getInstance().getAppliedResults()));
        } finally {
            capturing = false;
        }
    }

    public void switchCamera() {
        frontFacing = !frontFacing;
    }

    @Override
    public void showSkuPanel() {
        skuPanelShown = true;
        if (skuPanelContainer != null) {
            skuPanelContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSkuPanel() {
        skuPanelShown = false;
        if (skuPanelContainer != null) {
            skuPanelContainer.setVisibility(View.GONE);
        }
    }

    public boolean isSkuPanelShown() {
        return skuPanelShown;
    }

    @Override
    public void applySku(SkuUnit2 skuUnit, int position) {
        appliedSkuUnit = skuUnit;
        selectedIndex = position;
    }

    public SkuUnit2 getAppliedSkuUnit() {
        return appliedSkuUnit;
    }

    @Override
    public boolean isCameraReady() {
        return cameraReady;
    }

    public void setCameraReady(boolean cameraReady) {
        this.cameraReady = cameraReady;
    }

    @Override
    public boolean isFrontFacing() {
        return frontFacing;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    @Override
    public void setPreviewUri(Uri uri) {
        previewUri = uri;
    }

    public Uri getPreviewUri() {
        return previewUri;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setProgress(int num) {
        progress = num;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory() {
        return tabCategory;
    }

    public void setTabCategory(LiveCategoryCtrl.TabCategory tabCategory) {
        this.tabCategory = tabCategory;
    }

    @Override
    public YMKLiveCamEvent.Mode getMode() {
        return mode;
    }

    public void setMode(YMKLiveCamEvent.Mode mode) {
        this.mode = mode;
    }

    /**
     * The camera mode a live cam event reports as its source.
     */
    public YMKLiveCamEvent.Mode getLiveCamSource() {
        return mode;
    }

    /**
     * The tab a live cam event reports.
     */
    public LiveCategoryCtrl.TabCategory getLiveCamMode() {
        return tabCategory;
    }

    @Override
    public void showMessage(String message) {
        lastMessage = message;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    @Override
    public ShoppingCartWidget getShoppingCartWidget() {
        return shoppingCartWidget;
    }

    public void setShoppingCartWidget(ShoppingCartWidget shoppingCartWidget) {
        this.shoppingCartWidget = shoppingCartWidget;
    }

    public View getSkuPanelContainer() {
        return skuPanelContainer;
    }

    public void setSkuPanelContainer(View skuPanelContainer) {
        this.skuPanelContainer = skuPanelContainer;
    }

    @Override
    public boolean isSkuLoaded() {
        return skuLoaded;
    }

    public void setSkuLoaded(boolean skuLoaded) {
        this.skuLoaded = skuLoaded;
    }

    @Override
    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public boolean isFullScreenPreview() {
        return fullScreenPreview;
    }

    public void setFullScreenPreview(boolean fullScreenPreview) {
        this.fullScreenPreview = fullScreenPreview;
    }

    @Override
    public void selectLiveCategory(LiveCategoryCtrl.LiveCategory liveCategory) {
        selectedCategory = liveCategory;
        if (liveCategory.a() != LiveCategoryCtrl.TabCategory.NONE) {
            tabCategory = liveCategory.a();
        }
    }

    public LiveCategoryCtrl.LiveCategory getSelectedLiveCategory() {
        return selectedCategory;
    }

    @Override
    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        return liveCategories;
    }
}
