package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.CameraState;
import com.pf.makeupcam.camera.EffectPipeline;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a live makeup camera shares with its panels: the effect controller, the camera and
 * capture flags, the selected category and the sku panel. Screens extend it with their own views.
 */
public abstract class CameraController implements LiveCameraView, LiveCategoryView, SurfaceHolder.Callback {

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
    // How a live stream opened the camera: over the stream, or for a sponsored SKU.
    public boolean liveCameraMode;
    public boolean sponsoredMode;

    // The screen's life, as its activity passes it on.
    public abstract void initialize();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void release();

    // The activity's intent changed; the camera shows what it now asks for.
    public abstract void onNewIntent();

    public abstract void stopPreview();

    public abstract boolean hasCameraPermission();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    // Whether the camera takes the key for itself.
    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    // Whether the screen may go back.
    public abstract boolean onBackPressed();

    // What the live makeup is drawn through: the preview, its makeup control and the effect applier.
    public abstract EffectPipeline getEffectPipeline();

    /**
     * The part of a width x height frame that has the preview's aspect (height / width), centred:
     * a frame taller than the preview loses rows, a wider one loses columns.
     */
    public static Rect cropRect(int width, int height, float frameRatio, float previewRatio) {
        if (frameRatio > previewRatio) {
            int cropHeight = Math.round(width * previewRatio);
            int top = (height - cropHeight) / 2;
            return new Rect(0, top, width, top + cropHeight);
        }
        int cropWidth = Math.round(height / previewRatio);
        int left = (width - cropWidth) / 2;
        return new Rect(left, 0, left + cropWidth, height);
    }

    /**
     * Where a preview of shortSide x longSide, scaled to the width of the parent (scaledHeight
     * high), shows in a width x height parent whose free height ends at bottom.
     */
    public static Rect fitPreview(int shortSide, int longSide, int width, int height, int bottom, int scaledHeight) {
        int top = Math.max(0, (Math.min(bottom, height) - scaledHeight) / 2);
        return new Rect(0, top, width, Math.min(height, top + scaledHeight));
    }

    // A new session: the makeup of the last one is taken off.
    public void reset() {
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder.clearCurrentSession();
    }

    /**
     * The template applied for the mode, by the pattern the effect manager holds.
     */
    public static String getTemplateGuid(BeautyMode beautyMode) {
        return ApplyEffectManager.getInstance().getPatternGuid(beautyMode);
    }

    // The live makeup pipeline, under the names the consultation panels reach it by.
    public EffectPipeline getLiveMakeupCtrl() {
        return getEffectPipeline();
    }

    public EffectPipeline getMakeupCtrl() {
        return getEffectPipeline();
    }

    public EffectPipeline getEffectCtrl() {
        return getEffectPipeline();
    }

    public EffectPipeline getCameraSession() {
        return getEffectPipeline();
    }

    // A short hint over the preview, say the pattern a fling moved to.
    public void showHint(String hint) {
        showMessage(hint);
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
     * Takes a picture of the preview: the camera's last frame, made an image as a shot's result
     * page makes it; before the first frame there is none. The result carries the effects applied
     * at the time of the call.
     */
    public ListenableFuture<LiveMakeupCtrl.CaptureResult> capture() {
        capturing = true;
        try {
            ImageEditRequest frame = new ImageEditRequest();
            frame.setSource(getEffectPipeline().getLiveMakeupCtrl().getLastFrame());
            return Futures.immediateFuture(new LiveMakeupCtrl.CaptureResult(frame.getBitmap(),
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

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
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
        if (liveCategory.getTab() != LiveCategoryCtrl.TabCategory.NONE) {
            tabCategory = liveCategory.getTab();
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
