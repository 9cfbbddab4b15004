package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc.VideoConsultUI;

import com.pf.common.permission.PermissionRequest;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The makeup camera screen's controller. Its static helpers read how the camera was opened from
 * the launching intent's extras.
 */
public class CameraCtrl extends LiveCameraCtrl {
    public static final String EXTRA_HAIR_CAM = "HairCam";
    public static final String EXTRA_HAIR_CATEGORY = "HairCategory";
    public static final String EXTRA_APPLY_FROM_INTENT = "ApplyFromIntent";
    public static final String EXTRA_FROM_TRYOUT = "FromTryout";
    public static final String EXTRA_SHOW_CATEGORY_BAR = "ShowCategoryBar";
    public static final String EXTRA_LARGE_LAYOUT = "LargeLayout";
    public static final String EXTRA_WHITE_TEXT = "WhiteText";
    public static final String EXTRA_LIVE_FLAG = "LiveFlag";
    public static final String EXTRA_NOT_FLAG = "NotFlag";
    public static final String EXTRA_SHOP_MODE = "ShopCameraMode";
    public static final String EXTRA_FROM_DEEPLINK = "FROM_DEEPLINK";
    public static final String EXTRA_FROM_CAMERA_INTENT = "FromCameraIntent";
    public static final String EXTRA_FROM_LIVE_CAM = "FromLiveCam";
    public static final String EXTRA_LIVE_CAPTURE = "LiveCapture";
    public static final String EXTRA_AI_TRANSFER = "AiTransfer";

    private static final List<String> REQUIRED_PERMISSIONS = Collections.singletonList(Manifest.permission.CAMERA);
    // Recording video with sound needs the microphone; the camera works without it.
    private static final List<String> OPTIONAL_PERMISSIONS = Collections.singletonList(Manifest.permission.RECORD_AUDIO);
    private static volatile boolean recordAudioGranted;

    // The self-timer settings the camera offers, in seconds; 0 is off.
    public static final Set<Integer> TIMER_SECONDS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(0, 3, 5, 10)));
    public static final Set<Integer> supportedTimerSeconds = TIMER_SECONDS;

    public interface ExitListener {
        void goBackAndFinish();
    }

    public interface BackCallback {
        void onBack();
    }

    /** Told when the user leaves the camera (a video consultation's). */
    public interface CameraCtrlListener {
        void onExit();
    }

    /** The bar of makeup categories the camera offers; screens that narrow the choice fill it. */
    public final CategoryPanel categoryPanel = new CategoryPanel();

    private final List<View> floatingViews = new ArrayList<>();
    private View extraButton;
    private boolean apply;
    private boolean separatePanel;
    private final FragmentActivity hostActivity;
    private CameraCtrlListener exitListener;
    private VideoConsultUI callUi;

    /**
     * The live camera of a screen that runs it itself (the video consultation's). secondCallType
     * is true for calls of kind 2; the call screens of this build are all of kind 0.
     */
    public CameraCtrl(FragmentActivity activity, BaseFragmentActivity host, View view, GPUImageCameraView cameraView, CameraCtrlListener listener, boolean secondCallType) {
        super(activity, host.getSupport(), view, cameraView, listener::onExit);
        this.hostActivity = activity;
        this.exitListener = listener;
        // The call screen over the camera (its base takes the host and this controller).
        this.callUi = new VideoConsultUI(host, this);
    }

    // The call has ended: the screen is left the way the camera leaves it.
    public void exitCall() {
        exitListener.onExit();
    }

    @Override
    public void release() {
        if (callUi != null) {
            callUi.onDestroy();
        }
        super.release();
    }

    public void init() {
        initialize();
    }

    // The app is ending on an error: the camera is let go.
    public void terminate() {
        stopPreview();
    }

    // The camera can start once the permissions the screen asks for are granted.
    public boolean isReady() {
        return PermissionRequest.hasPermissions(hostActivity, getRequiredPermissions());
    }

    public void startCamera() {
        restartPreview();
    }

    // Back leaves the screen unless the camera took it (closing a panel).
    public boolean canGoBack() {
        return !onBackPressed();
    }

    public static boolean isHairCam(Intent intent) {
        return flag(intent, EXTRA_HAIR_CAM);
    }

    public static boolean isHairCategory(Intent intent) {
        return flag(intent, EXTRA_HAIR_CATEGORY) || isHairCam(intent);
    }

    public static boolean shouldApplyFromIntent(Intent intent) {
        return flag(intent, EXTRA_APPLY_FROM_INTENT);
    }

    public static boolean isFromTryoutIntent(Intent intent) {
        return flag(intent, EXTRA_FROM_TRYOUT);
    }

    public static boolean showsCategoryBar(Intent intent) {
        // The bar is shown unless the launcher turned it off.
        return intent == null || intent.getBooleanExtra(EXTRA_SHOW_CATEGORY_BAR, true);
    }

    public static boolean isLargeLayout(Intent intent) {
        return flag(intent, EXTRA_LARGE_LAYOUT);
    }

    public static boolean isWhiteText(Intent intent) {
        return flag(intent, EXTRA_WHITE_TEXT);
    }

    public static boolean hasLiveFlag(Intent intent) {
        return flag(intent, EXTRA_LIVE_FLAG);
    }

    public static boolean hasNotFlag(Intent intent) {
        return flag(intent, EXTRA_NOT_FLAG);
    }

    public static boolean isShopMode(Intent intent) {
        return flag(intent, EXTRA_SHOP_MODE);
    }

    /**
     * Whether the camera was opened from a deep link.
     */
    public static boolean isFromDeepLink(Intent intent) {
        return flag(intent, EXTRA_FROM_DEEPLINK);
    }

    /**
     * Whether the camera was opened by another app's camera intent.
     */
    public static boolean isFromCameraIntent(Intent intent) {
        return flag(intent, EXTRA_FROM_CAMERA_INTENT)
                || (intent != null && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
    }

    public static boolean isFromLiveCam(Intent intent) {
        return flag(intent, EXTRA_FROM_LIVE_CAM);
    }

    public static boolean isLiveCapture(Intent intent) {
        return flag(intent, EXTRA_LIVE_CAPTURE);
    }

    public static boolean isAiTransfer(Intent intent) {
        return flag(intent, EXTRA_AI_TRANSFER);
    }

    public static List<String> getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    public static List<String> getOptionalPermissions() {
        return OPTIONAL_PERMISSIONS;
    }

    public static List<String> primaryPermissions() {
        return getRequiredPermissions();
    }

    public static List<String> secondaryPermissions() {
        return getOptionalPermissions();
    }

    public static List<String> getCameraPermissions() {
        return getRequiredPermissions();
    }

    public static List<String> getOptionalCameraPermissions() {
        return getOptionalPermissions();
    }

    /**
     * Called once the camera permission is granted; notes whether video may record sound.
     */
    public static void onPermissionsGranted(Activity activity, PermissionRequest request) {
        recordAudioGranted = request.isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public static void onPermissionGranted(Activity activity, PermissionRequest request) {
        onPermissionsGranted(activity, request);
    }

    public static void handlePermissionGranted(Activity activity, PermissionRequest request) {
        onPermissionsGranted(activity, request);
    }

    /** Why the camera is asked for, shown with the permission prompt. */
    public static CharSequence getRationale() {
        return com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext.get()
                .getText(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.string.permission_camera_rationale);
    }

    public static boolean isRecordAudioGranted() {
        return recordAudioGranted;
    }

    private static boolean flag(Intent intent, String key) {
        return intent != null && intent.getBooleanExtra(key, false);
    }

    /**
     * Views over the preview that hide along with the camera's bars.
     */
    public List<View> getFloatingViews() {
        return Collections.unmodifiableList(floatingViews);
    }

    public void addFloatingView(View view) {
        floatingViews.add(view);
    }

    public View getExtraButton() {
        return extraButton;
    }

    public void setExtraButton(View extraButton) {
        this.extraButton = extraButton;
    }

    public boolean isEffectApplied() {
        return !ApplyEffectManager.getInstance().getAppliedEffects().isEmpty();
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean isApply() {
        return apply;
    }

    public void setSeparatePanel(boolean separatePanel) {
        this.separatePanel = separatePanel;
    }

    public boolean isSeparatePanel() {
        return separatePanel;
    }

    /**
     * Opens the camera again on the given sku of the mode.
     */
    public void reopenWithSku(BeautyMode beautyMode, String skuGuid, String skuItemGuid) {
        selectLiveCategory(LiveCategoryCtrl.LiveCategory.of(beautyMode, hostActivity.getIntent(), "", skuGuid));
    }

    /**
     * The categories the camera's category bar shows, and whether the bar is shown. The bar's
     * view, once attached, follows the visibility.
     */
    public static class CategoryPanel {
        private final List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>();
        private View view;
        private int visibility = View.VISIBLE;

        public void attach(View view) {
            this.view = view;
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        public void setCategories(List<LiveCategoryCtrl.LiveCategory> categories) {
            this.categories.clear();
            if (categories != null) {
                this.categories.addAll(categories);
            }
        }

        public List<LiveCategoryCtrl.LiveCategory> getCategories() {
            return Collections.unmodifiableList(categories);
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        public int getVisibility() {
            return visibility;
        }
    }
}
