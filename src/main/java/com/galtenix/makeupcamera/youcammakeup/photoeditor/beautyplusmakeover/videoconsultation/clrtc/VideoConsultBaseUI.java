/*
 * Runs the in-call screen of a video consultation: the constructor binds the host activity's
 * views, wires capture, camera-switch and checkout controls, and leaves call control, messaging,
 * preview and layout to subclasses through abstract methods. A capture shows a two-second preview,
 * exports the frame, then may save it as a look recorded against the BA ID. A one-second timer
 * writes the elapsed call time until isCallFinished returns true. Product, checkout and item links
 * open in one embedded WebView that routes app hosts and schemes itself. Closing it hands the
 * cookies of finished pages to the shopping session.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.controller.activity.DeepLinkActivity;
import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.cyberlink.beautycircle.controller.fragment.YcsShopFragment;
import com.cyberlink.beautycircle.utility.DialogUtils;
import com.cyberlink.beautycircle.utility.ShopSession;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBrand;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.cyberlink.beautycircle.utility.js.JsBridge;
import com.cyberlink.beautycircle.utility.js.UrlHandler;
import com.cyberlink.beautycircle.utility.js.YouCamEvent;
import com.cyberlink.clgpuimage.ImageProcessor;
import com.cyberlink.clgpuimage.PreviewRenderer;
import com.cyberlink.uma.UMAUniqueID;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMK1To1TryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneDuringTheCallEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BottomPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.ItemAction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.MessageHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.VideoMessage;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.unit.LookSaver;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProductPanelDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.info.AppVersion;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.perfectcorp.model.network.store.QueryProductByLookResponse;
import com.perfectcorp.utility.DeepLinkParser;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.future.FutureUtils;
import com.pf.common.future.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ViewAnimationUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.common.utility.UrlUtils;
import com.pf.common.utility.RedirectUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.TextParser;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import widget.AutoResizeTextView;
import widget.PfWebView;
import w.dialogs.AlertDialog;

/**
 * Implements ItemAction so the product panel created in showProductsPanel can call back into the
 * shop, free-sample and more-info handlers below.
 */
public abstract class VideoConsultBaseUI implements ItemAction {

    private static final String TAG = "VideoConsultBaseUI";

    /**
     * Not assigned in this class; setCheckoutVisible dereferences it, so a subclass must set it
     * before that method is called.
     */
    ViewGroupHelper bottomGroup;

    /**
     * Held weakly so this UI does not keep the camera controller alive; most readers call get()
     * and return early or report an error when it is null.
     */
    final WeakReference<CameraCtrl> cameraCtrlRef;
    /**
     * Replaced by each showProductsPanel call and read when the close animation starts, so
     * closeProductsPanel relies on a panel having been shown first.
     */
    private ProductPanelDialog productsFragment;
    final ShoppingCartWidget shoppingCartWidget;
    /**
     * Its pass() result gates opening and closing the products panel and WebView URL interception.
     */
    final ActivityUtils.HangUpFilter activityChecker;

    /**
     * Flow per click: capture a frame, preview it for two seconds, export the bitmap, and only
     * after a successful export try to save it as a look.
     */
    private class CaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final CameraCtrl cameraCtrl = cameraCtrlRef.get();
            if (cameraCtrl == null) {
                return;
            }
            // Capture failures are only logged; no toast is shown and nothing is exported.
            FutureUtils.addCallback(cameraCtrl.capture(), new FutureCallback<LiveMakeupCtrl.CaptureResult>() {
                @Override
                public void onSuccess(final LiveMakeupCtrl.CaptureResult capture) {
                    // show capture image preview
                    captureImage.setImageBitmap(capture.bitmap);
                    captureImageArea.setVisibility(View.VISIBLE);

                    // Each capture posts its own hide, so with captures at 0 s and 1.5 s the
                    // preview is hidden at 2 s, half a second after the second image appears.
                    AppContext.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            captureImageArea.setVisibility(View.GONE);
                        }
                    }, TimeUnit.SECONDS.toMillis(2));

                    // update ExportParams
                    ViewEngine.getInstance().setExportParams(-7L, Exporter.ExportParams.DEFAULT);
                    final Exporter.ExportParams exportParams = ViewEngine.getInstance().getExportParams(EditorFacade.statusManager.getImageId());

                    // The look is saved only from the success branch, so a failed export shows a
                    // toast and leaves makeup items and saved looks untouched.
                    ListenableFuture<Exporter.ExportResult> exportResultListenableFuture = Exporter.export(capture.bitmap, exportParams);
                    FutureUtils.addCallback(exportResultListenableFuture, new ResultCallback<Exporter.ExportResult>() {
                        @Override
                        public void onSuccess(final Exporter.ExportResult result) {
                            DoNetworkManager.getInstance().d(TAG, "Save image success");
                            Log.d(TAG, "Save image success");

                            saveCapturedLook(capture);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            showToast(R.string.camera_save_picture_faild);

                            DoNetworkManager.getInstance().d(TAG, "Save image fail, Throwable: " + t);
                            Log.d(TAG, "Save image fail", t);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    DoNetworkManager.getInstance().d(TAG, "capture fail, Throwable: " + t);
                    Log.d(TAG, "capture fail", t);
                }
            });
        }
    }

    /**
     * Attached only when the device reports more than one camera; see the constructor.
     */
    private class SwitchCamClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final CameraCtrl cameraCtrl = cameraCtrlRef.get();
            if (cameraCtrl == null) {
                return;
            }
            cameraCtrl.switchCamera();
            // The switch is requested before tracking, so the event is recorded whether or not the
            // switch succeeds.
            trackOperation(YMKOneToOneDuringTheCallEvent.Operation.SWITCH_CAM);
        }
    }


    /**
     * Holds each URL whose page finished loading; the set collapses repeats and nothing shown here
     * clears it, so every close reads cookies for every URL seen in any web session.
     */
    private final Collection<String> loadedUrls = new HashSet<>();
    private final CookieManager cookieManager = CookieManager.getInstance();
    /**
     * Created with each WebView in openWebView and set to null in closeWebView; onResume and
     * onPause register it with YouCamEvent only while it exists.
     */
    private JsBridge webViewBridge;

    /** Created when a web page is opened, null otherwise. */
    WebView webView;
    /**
     * Set to System.nanoTime() by startCallTimer and read by each tick on the main thread; it
     * stays 0 until the timer starts.
     */
    private final AtomicLong callStartNanos = new AtomicLong(0);
    /**
     * Read from the MEETING_INFO intent extra; the constructor dereferences it, so the intent must
     * carry that extra.
     */
    final MeetingInfo meetingInfo;
    /**
     * Receives a look ID per successful save, only when meetingInfo.recordSavedLooks is true.
     */
    final ArrayList<String> savedLookIds;

    final BaseFragmentActivity activity;
    final View webViewComponent;
    private final BottomPanel bottomPanel;
    private final ViewGroup webViewContainer;
    private final TextView customToastText;
    final View cameraPanelContainer;
    final View bottomContainer;
    final AutoResizeTextView teachingModeMessageText;
    final TextView messageNote;
    final TextView othersName;
    final ImageView switchCamButton;
    final TextView callDuration;
    final ImageView brandLogo;
    final View captureButton;
    final View checkoutCartButton;
    final TextView checkoutCartIndicatorText;
    final View hangupButtonWhenPanelOpen;
    final View backButton;
    final View previewModeText;
    final View tryOnMakeupIndicator;
    final View tryOnMakeupButton;
    final View muteButton;
    final View hangupCenterButton;
    final View noCamButton;
    final View hangupButton;
    /**
     * Groups the in-call buttons so subclasses can show or hide them together.
     */
    final ViewGroupHelper controlButtonGroup;
    final ViewGroup mainPreviewContainer;
    final ViewGroup foreOffMaskContainer;
    final ViewGroup backOffMaskContainer;
    final View mainPreviewOffMask;
    final TextView mainPreviewMaskText;
    final View mainPreviewClickArea;
    final ViewGroup remotePanelFirst;
    final ViewGroup remotePanelSecond;
    final View subPreviewOffMask;
    final View subPreviewMuteIcon;
    final View subPreviewMuteOnlyIcon;
    final View subPreviewArea;
    private final View backgroundMask;
    final View productsContainer;
    /**
     * Built from view IDs through the activity rather than from fields, since no field keeps those
     * two views.
     */
    final ViewGroupHelper cameraZoomFocusGroup;
    final View bothCameraOffView;
    final ImageView cameraOffOthersAvatar;
    final TextView cameraOffOthersNameText;
    private final TextView cameraOffCallDurationText;
    private final ImageView captureImage;
    final View preselectedInfo;
    private final View captureImageArea;
    /**
     * Hidden at construction; showOnlyPanelContainer reveals its parts later, depending on whether
     * a web page is open.
     */
    final ViewGroupHelper bottomAndPanelGroup;

    /** 建構ConsultationUI基礎元件 */
    VideoConsultBaseUI(BaseFragmentActivity hostActivity, CameraCtrl cameraCtrl) {
        this.cameraCtrlRef = new WeakReference<>(cameraCtrl);
        activity = hostActivity;
        activityChecker = AccessChecker.forActivity(this.activity);
        // Read before any view is bound, because the cart widget below needs the meeting ID.
        meetingInfo = activity.getIntent().getParcelableExtra("MEETING_INFO");

        savedLookIds = new ArrayList<>();

        webViewComponent = findView(R.id.web_view_component);
        bottomPanel = new BottomPanel(this.activity);
        webViewContainer = findView(R.id.web_view_container);
        // The bottom panel's back action closes the embedded page through the same path as the
        // in-page back host.
        bottomPanel.setOnBackListener(this::closeWebView);

        customToastText = findView(R.id.customToast);
        bottomContainer = findView(R.id.bottomContainer);
        cameraPanelContainer = findView(R.id.cameraPanelContainer);
        bottomAndPanelGroup = ViewGroupHelper.of(bottomContainer, cameraPanelContainer);
        bottomAndPanelGroup.hide();
        teachingModeMessageText = findView(R.id.teaching_mode_message_text);
        messageNote = findView(R.id.message_note);
        othersName = findView(R.id.others_name);
        switchCamButton = findView(R.id.switch_cam_button);
        callDuration = findView(R.id.call_duration);
        brandLogo = findView(R.id.brand_logo);
        captureButton = findView(R.id.capture_button);
        // Clicks pass through the activity's debouncer wrapper before reaching the capture
        // listener.
        captureButton.setOnClickListener(this.activity.getClickDebouncer().wrap(new CaptureClickListener()));
        // With a single camera the switch button is hidden and gets no listener, so
        // SwitchCamClickListener is never attached.
        if (Camera.getNumberOfCameras() == 1) {
            switchCamButton.setVisibility(View.GONE);
        } else {
            switchCamButton.setOnClickListener(this.activity.getClickDebouncer().wrap(new SwitchCamClickListener()));
        }
        checkoutCartButton = findView(R.id.checkout_cart_button);
        checkoutCartIndicatorText = findView(R.id.checkout_cart_indicator_text);

        hangupButtonWhenPanelOpen = findView(R.id.hangup_button_when_panel_open);
        backButton = findView(R.id.back_button);
        previewModeText = findView(R.id.preview_mode_text);
        tryOnMakeupIndicator = findView(R.id.try_on_makeup_indicator);
        tryOnMakeupButton = findView(R.id.try_on_makeup);
        muteButton = findView(R.id.mute_button);
        hangupCenterButton = findView(R.id.hangup_center_button);
        noCamButton = findView(R.id.no_cam_button);
        hangupButton = findView(R.id.hangup_button);
        controlButtonGroup = ViewGroupHelper.of(tryOnMakeupButton, muteButton, hangupCenterButton, hangupButton);

        mainPreviewContainer = findView(R.id.main_preview_container);
        foreOffMaskContainer = findView(R.id.main_fore_preview_off_mask_container);
        backOffMaskContainer = findView(R.id.main_back_preview_off_mask_container);
        mainPreviewOffMask = findView(R.id.main_preview_off_mask);
        mainPreviewMaskText = findView(R.id.main_preview_mask_text);
        mainPreviewClickArea = findView(R.id.main_preview_click_area);

        remotePanelFirst = findView(R.id.remoteViewPanel0);
        remotePanelSecond = findView(R.id.remoteViewPanel1);
        subPreviewOffMask = findView(R.id.sub_preview_off_mask);
        subPreviewMuteIcon = findView(R.id.sub_preview_mute_icon);
        subPreviewMuteOnlyIcon = findView(R.id.sub_preview_mute_only_icon);
        subPreviewArea = findView(R.id.sub_preview_area);
        backgroundMask = findView(R.id.video_consultation_background_mask);
        productsContainer = findView(R.id.video_consultation_products_container);
        // A tap on the container closes the panel with its slide and fade animations.
        productsContainer.setOnClickListener(view -> VideoConsultBaseUI.this.onProductsContainerClick(view));

        captureImage = findView(R.id.imgCapture);
        captureImageArea = findView(R.id.imgCaptureArea);
        cameraZoomFocusGroup = ViewGroupHelper.of(activity, R.id.cameraZoomView, R.id.focusAreaView);

        bothCameraOffView =  findView(R.id.bothCameraOffView);
        cameraOffOthersAvatar = findView(R.id.cameraOffOthersAvatar);
        cameraOffOthersNameText = findView(R.id.cameraOffOthersName);
        cameraOffCallDurationText = findView(R.id.cameraOffCallDuration);

        preselectedInfo = findView(R.id.preselectedInfo);

        // Builds the cart widget around the checkout button; its checkout callback closes panels
        // and loads the returned checkout URL in the embedded WebView.
        shoppingCartWidget = new ShoppingCartWidget.Builder(activity, checkoutCartButton)
                .setIndicatorView(checkoutCartIndicatorText)
                .setCheckoutCallback(new FutureCallback<String>() {
                    @Override
                    public void onSuccess(String checkoutUrl) {
                        // Panels close and the bottom panel resets before the checkout page opens,
                        // so earlier page settings do not carry over.
                        closePanels();

                        bottomPanel.reset();

                        TextParser parser = new TextParser(checkoutUrl);
                        // For meeting m1, self 5 and peer 9 the value is m1@5@9 when isBA is true
                        // and m1@9@5 when it is false.
                        parser.setParameter("utm_campaign",
                                meetingInfo.getMeetingId() + "@" + (meetingInfo.isBA ?
                                        (meetingInfo.selfId + "@" + meetingInfo.getPeerId()) :
                                        (meetingInfo.getPeerId() + "@" + meetingInfo.selfId)));
                        String url = parser.build();

                        Log.d(TAG, "OnCheckoutCartCallback: " + url);
                        openWebView(url);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, "shoppingCartWidget checkout cart server response error.", t);
                    }
                })
                .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
                .setAffiliateType(ShoppingCartWidget.AffiliateType.ONE_ON_ONE_DURING_CALL)
                .setMeetingId(meetingInfo.getMeetingId())
                .build();

        // getBaId is abstract and called from this constructor, so a subclass implementation runs
        // before the subclass's own field initializers.
        shoppingCartWidget.setBaId(getBaId());

        // Called last, after every base view is bound; subclass fields are still unassigned at
        // this point.
        initLayout();
    }

    /**
     * Ignores the clicked view and returns nothing, since only the panel close matters here.
     */
    private void onProductsContainerClick(View view) {
        closeProductsPanel();
    }

    /**
     * Empty default; subclasses override it to react to size changes.
     */
    void onLayoutSizeChanged(int width, int height) {

    }

    abstract ListenableFuture<Void> sendErrorMessage(MessageHelper.Error error);
    /**
     * Saves the frame as a look only when live makeup was applied; otherwise it reports a plain
     * photo save.
     */
    private void saveCapturedLook(final LiveMakeupCtrl.CaptureResult capture) {
        // Case for save clean made-up photo
        if (!ApplyEffectManager.getInstance().isMakeupEnabled() || ApplyEffectManager.getInstance().getAppliedEffects().isEmpty() || !capture.hasMakeup || CollectionUtils.isEmpty(capture.makeupItems)) {
            // only the photo is saved
            showToast(R.string.photo_saved);
            return;
        }

        // The items are placed in StatusManager for the look save and cleared again when saving
        // completes or naming fails.
        StatusManager.getInstance().setMakeupItems(capture.makeupItems);

        // The data edit center is built on the current thread, before the look name is generated
        // on the io scheduler.
        final DataEditCenter dataEditCenter = LiveMakeupDataBuilder.createDataEditCenter();
        TemplateUtils.generateOneOnOneLookName().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<String>) s -> saveLookImage(dataEditCenter, capture, s),
                        (io.reactivex.functions.Consumer<Throwable>) VideoConsultBaseUI::onSaveLookError);
    }

    /**
     * Passes the generated name to LookSaver and, on success, records the look against the BA ID;
     * the callback may run on any thread.
     */
    private void saveLookImage(DataEditCenter dataEditCenter, LiveMakeupCtrl.CaptureResult capture, String s) throws Exception {
        FutureUtils.addCallback(
                LookSaver.save(dataEditCenter, capture.bitmap, s, true), // do the actual work
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String lookGUID) {
                        // set BA_ID to look ID map
                        io.reactivex.Completable.fromAction((io.reactivex.functions.Action) () -> onLookSaved(lookGUID))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, RxSchedulers.LOG_ERROR);
                    }

                    private void onLookSaved(String lookId) throws Exception {
                        VideoConsultationUtility.VideoConsultationLogger.debug(TAG, "[saveLook] look saved.");
                        // Read at save time, so the look is mapped to whichever BA ID the subclass
                        // reports then.
                        long oneOnOneBusinessAddressId = getBaId();

                        // A BA ID of 0 or an empty look ID skips every later step: no applied-look
                        // update, no map entry, no saved-ID record and no toast.
                        if (oneOnOneBusinessAddressId == 0 || TextUtils.isEmpty(lookId)) {
                            VideoConsultationUtility.VideoConsultationLogger.debug(TAG, "[saveLook] invalid BA ID, saved look map not updated.");

                            return;
                        }

                        // Marks the just-saved look as the applied, unmodified look so later edits
                        // are measured against it.
                        ApplyEffectManager.getInstance().setLookGuid(lookId);

                        ApplyEffectManager.getInstance().setLook(PanelDataCenter.getLook(lookId));
                        ApplyEffectManager.getInstance().setLookModified(false);

                        // Keeps one look ID per BA ID; a second save for the same BA ID replaces
                        // the first.
                        PreferenceHelper.SavedLookMap.put(oneOnOneBusinessAddressId, lookId);

                        if (meetingInfo.recordSavedLooks) {
                            savedLookIds.add(lookId);
                        }

                        // Posted because this runs on an io thread and the toast touches views.
                        AppContext.post(() -> VideoConsultBaseUI.this.showToast(R.string.look_saved));
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        // Shows the raw throwable text to the user and logs it.
                        ToastUtils.show("error:" + t);
                        Log.e(TAG, "[saveLook] failed", t);
                    }

                    @Override
                    public void onComplete() {
                        // Clears the items set in saveCapturedLook so they do not leak into a
                        // later capture.
                        StatusManager.getInstance().setMakeupItems(Collections.emptyList());
                    }
                },
                CallingThread.ANY
        );
    }

    /**
     * Error path of look-name generation; it clears the makeup items as well, since saveLookImage
     * never runs.
     */
    private static void onSaveLookError(Throwable error) throws Exception {
        StatusManager.getInstance().setMakeupItems(Collections.emptyList());
        ToastUtils.show("error:" + error);
        VideoConsultationUtility.VideoConsultationLogger.error(TAG, "[saveLook] generateOneOnOneLookName failed. " + error);
    }

    abstract void trackOperation(YMKOneToOneDuringTheCallEvent.Operation operation);

    abstract void selectProduct(SkuUnit sku, int position);

    /**
     * Queries the products offered in this meeting.
     */
    final void loadBrandProducts(BusySession session) {
        // Source is chosen by whether meeting queries are enabled: the meeting's own product list,
        // or the brand's list with the isBA flag.
        Single productsFlow;
        if (VideoConsultationUtility.getInstance().isMeetingQueryEnabled()) {
            productsFlow = VideoConsultationUtility.getInstance().queryMeetingProducts(meetingInfo);
        } else {
            productsFlow = VideoConsultationUtility.getInstance().queryBrandProducts(meetingInfo.getBrandId(), meetingInfo.isBA);
        }
        // Fetches on io and delivers on the main thread; doFinally closes the busy session on
        // success, error or disposal, and the activity owns the disposable.
        activity.addDisposable(productsFlow
                .flatMapObservable((Function<DoNetworkBrand.ProductObjects, ObservableSource>) VideoConsultBaseUI::getProductQueryFlow)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(session::close)
                .subscribe((io.reactivex.functions.Consumer<Boolean>) this::onQueryFlowNext, (io.reactivex.functions.Consumer<Throwable>) this::onQueryFlowError));
    }

    /**
     * While product types are still pending, the flow waits on the shared productTypeSource;
     * otherwise it emits true at once.
     */
    private static ObservableSource getProductQueryFlow(DoNetworkBrand.ProductObjects productObjects) throws Exception {
        if (VideoConsultationUtility.getInstance().productTypeHelper.isPending()) {
            return VideoConsultationUtility.getInstance().productTypeSource;
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Runs once per emission of the query flow; a cleared camera controller is reported through
     * the error path instead.
     */
    private void onQueryFlowNext(Boolean ready) throws Exception {
        CameraCtrl ctrl = cameraCtrlRef.get();
        if (ctrl != null) {
            onQueryFlowFinished(ctrl);
        } else {
            onQueryFlowError(new IllegalStateException("mCameraCtrl.get() is null"));
        }
    }

    /**
     * Default only logs; subclasses override it to apply products once the camera controller is
     * available.
     */
    void onQueryFlowFinished(CameraCtrl cameraCtrl) {
        DoNetworkManager.getInstance().d(TAG, "doQueryFlow finish");
        Log.d(TAG, "doQueryFlow finish");
    }

    /**
     * Only a NoConnectionException found as the cause gets the no-connection dialog; other errors
     * get a generic dialog, and only while the app context is active.
     */
    void onQueryFlowError(Throwable throwable) {
        DoNetworkManager.getInstance().e(TAG, "doQueryFlow error: " + throwable);
        Log.e(TAG, "doQueryFlow error: ", throwable);
        if (throwable.getCause() instanceof YMKNetworkAPI.NoConnectionException) {
            VideoConsultationUtility.showNoConnectionDialog(activity, this::onConnectionRetryClick);
        } else {
            if (AppContext.isActive()) {
                VideoConsultationUtility.showErrorDialog(activity, AppContext.getContext().getResources().getString(R.string.more_error) + "\n" + throwable, this::onErrorRetryClick);
            }
        }
    }

    /**
     * Both retry buttons restart the whole call rather than re-running only the product query.
     */
    private void onConnectionRetryClick(DialogInterface dialog, int which) {
        restartCall();
    }

    private void onErrorRetryClick(DialogInterface dialog, int which) {
        restartCall();
    }


    /**
     * Hiding applies to the whole bottom group; when showing, the indicator is only ever hidden
     * here, never re-shown.
     */
    void setCheckoutVisible(boolean show) {
        bottomGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(checkoutCartIndicatorText.getText())) {
            checkoutCartIndicatorText.setVisibility(View.GONE);
        }
    }

    abstract PreviewRenderer getPreviewRenderer();

    abstract ImageProcessor.FrameCallback<? super ImageProcessor.Frame> getPreviewCallback();

    abstract void updatePreviewLayout();

    abstract void resetPreview();

    public abstract void refreshCallView();

    public abstract boolean restartCall();

    /**
     * The extra's key is a resource string, so intents must be built with the same resource key.
     */
    final Intent getBackTargetIntent() {
        return activity.getIntent().getParcelableExtra(AppContext.getContext().getResources().getString(R.string.BACK_TARGET_INTENT));
    }

    abstract boolean isCallFinished();

    abstract boolean isMuted();

    abstract boolean isCameraOn();

    public abstract boolean isLocalVideoOn();

    abstract boolean isRemoteConnected();

    abstract long getBaId();
    /**
     * Ticks every second after a one-second delay; takeWhile completes the stream the first time
     * isCallFinished returns true, and the caller owns the returned disposable.
     */
    io.reactivex.disposables.Disposable startCallTimer() {
        callStartNanos.set(System.nanoTime());
        return Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .takeWhile((Predicate<Long>) aLong -> shouldKeepTicking(aLong))
                .subscribe((io.reactivex.functions.Consumer<Long>) this::updateCallDuration, (io.reactivex.functions.Consumer<Throwable>) VideoConsultBaseUI::logTimerError);
    }

    /**
     * The tick count is ignored; only the call state decides whether ticking continues.
     */
    private boolean shouldKeepTicking(Long aLong) throws Exception {
        return !isCallFinished();
    }

    private void updateCallDuration(Long aLong) throws Exception {
        // Time comes from nanoTime rather than the tick count, so late ticks do not drift; 65 s
        // after start gives durationMs 65000.
        long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - callStartNanos.get());
        String callDurationString = VideoConsultationUtility.formatDuration(durationMs);
        callDuration.setText(callDurationString);
        // The same text goes to the camera-off view so the duration stays current while video is
        // off.
        cameraOffCallDurationText.setText(callDurationString);
    }

    /**
     * Timer errors end the stream and are shown as an error toast.
     */
    private static void logTimerError(Throwable error) throws Exception {
        ToastUtils.showError(error.toString());
    }

    abstract void onCallReady();



    /**
     * Shows the makeup panel for the provided categories: none does nothing; one may be
     * suppressed; several are set on the category panel.
     */
    void checkProvidedCategoriesAndShowPanel() {
        VideoConsultationUtility.VideoConsultationLogger.info(TAG, "[checkProvidedCategoriesAndShowMakeupPanel] by productPanelTypeHelper " +
                "productTypeEnumSet: " + VideoConsultationUtility.getInstance().productTypeHelper.getTypes());

        VideoConsultationUtility instance = VideoConsultationUtility.getInstance();
        VideoConsultationUtility.ProductTypeHelper productPanelTypeHelper = instance.productTypeHelper;

        List<LiveCategoryCtrl.LiveCategory> categories = VideoConsultationUtility.getInstance().getLiveCategories();

        if (categories.isEmpty()) {
            return;
        }

        // With one category the panel opens unless the ONLY_ONE_MAKEUP type is set and single
        // panels are not allowed; the categories themselves are not set in this branch.
        if (categories.size() == 1) {
            if (productPanelTypeHelper.has(VideoConsultationUtility.ProductType.ONLY_ONE_MAKEUP) && !instance.shouldShowSingleMakeupPanel()) {
                return;
            }
            showOnlyPanelContainer();
        } else {
            showOnlyPanelContainer();
            cameraCtrlRef.get().categoryPanel.setCategories(categories);
        }

        // The category panel stays hidden while a web page is open, even after the containers were
        // shown.
        cameraCtrlRef.get().categoryPanel.setVisibility(isWebViewOpened() ? View.GONE : View.VISIBLE);
    }

    /**
     * While a page is open both containers are hidden; otherwise the camera panel shows and the
     * bottom container follows the WITHOUT_BOTTOM_CONTAINER extra.
     */
    void showOnlyPanelContainer() {
        VideoConsultationUtility.VideoConsultationLogger.info(TAG, "[isOnlyPanelContainer] isWebViewOpened=" + isWebViewOpened());

        if (isWebViewOpened()) {
            bottomAndPanelGroup.hide();
        } else {
            final Bundle bundle = activity.getIntent().getExtras();
            // Missing extras or a missing flag count as false, so the bottom container shows.
            final boolean withoutBottomContainer = bundle != null && bundle.getBoolean("WITHOUT_BOTTOM_CONTAINER", false);

            bottomContainer.setVisibility(withoutBottomContainer ? View.GONE : View.VISIBLE);
            cameraPanelContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the layout's own toast view rather than a system toast.
     */
    public void showToast(int resId) {
        customToastText.setText(resId);
        DialogUtils.showToastView(customToastText);
    }

    public abstract void showLook(String lookId);

    public abstract void showLookById(String lookId);

    /**
     * Returns true only when the panel was visible and the close animation started; views are
     * hidden at animation end, not at return.
     */
    boolean closeProductsPanel() {
        if (productsContainer != null && productsContainer.getVisibility() == View.VISIBLE && activityChecker.pass()) {
            Animation slideOut = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_bottom);
            Animation fadeOut = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.bc_fade_out);

            slideOut.setAnimationListener(new ViewAnimationUtils.SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The dialog is told it is closing as soon as the slide starts, before the
                    // container disappears.
                    productsFragment.onClosing();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    productsContainer.setVisibility(View.GONE);
                }
            });
            fadeOut.setAnimationListener(new ViewAnimationUtils.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    backgroundMask.setVisibility(View.GONE);
                }
            });

            productsContainer.startAnimation(slideOut);
            backgroundMask.startAnimation(fadeOut);
            return true;
        }
        return false;
    }

    /**
     * The action runs only on the positive button, after the dialog is dismissed; the negative
     * button just dismisses.
     */
    void showHangUpConfirmDialog(Runnable r) {
        new AlertDialog.Builder(activity).withDefaultStyle().setPositiveButton(R.string.yes_hang_up, (dialog, which) -> onHangUpConfirmed(r, dialog, which))
                .setNegativeButton(R.string.camera_live_preview_disable, (dialog, which) -> onHangUpCancelled(dialog, which))
                .setMessage(R.string.end_this_call).create().show();
    }

    private static void onHangUpConfirmed(Runnable r, DialogInterface dialog, int which) {
        VideoConsultationUtility.VideoConsultationLogger.info(TAG, "hangUpWithConfirmDialog clicked");
        dialog.dismiss();
        r.run();
    }

    private static void onHangUpCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public abstract void closePanels();

    public ShoppingCartWidget getShoppingCartWidget() {
        return shoppingCartWidget;
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    /**
     * Re-registers the bridge of the page that is still open when the activity comes back.
     */
    public void onResume() {
        Log.d(TAG, "onResume");
        if (webViewBridge != null) {
            YouCamEvent.register(webViewBridge);
        }
    }

    /**
     * Unregisters on pause so events are not delivered to the page while the activity is not
     * resumed.
     */
    public void onPause() {
        Log.d(TAG, "onPause");
        if (webViewBridge != null) {
            YouCamEvent.unregister(webViewBridge);
        }
    }

    /**
     * Releases the bottom panel; the WebView is destroyed only in closeWebView.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        bottomPanel.release();
    }

    <V extends View> V findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Setup webview in general, and you maybe want to use loadUrl for next step.
     */
    private void setupWebView() {
        if (webView == null) {
            Log.e(TAG, "setupWebView, mWebView is null!");
            return;
        }
        // Each call installs a new client, so its lazily built shop handler belongs to that one
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            private UrlHandler shopBridge;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Recorded so closeWebView can gather cookies for every page that finished
                // loading.
                loadedUrls.add(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the activity check fails, the WebView loads the URL itself.
                if (!activityChecker.pass()) {
                    return false;
                }

                Uri uri;
                try {
                    Log.d(TAG, "WebView shouldOverrideUrlLoading:" + (url != null ? url : "null"));
                    // Return true will prevent WebView load url directly.
                    uri = Uri.parse(url);
                    if (uri == null) return false;
                    if (handleAppUrl(uri)) return true;
                    if (handleYmkScheme(uri)) return true;
                } catch (NullPointerException e) {
                    return true;
                }

                // Web pages stay in the WebView, other schemes are handed to the system.
                String scheme = uri.getScheme();
                // Web pages load in place; any other scheme, including bc and ycsbc ones not
                // consumed above, goes to Intents.openUri, whose result decides whether loading is
                // blocked.
                if (!TextUtils.isEmpty(scheme) &&
                        ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                    return false;
                }

                return Intents.openUri(activity, uri);
            }

            /**
             * @return the uri is overrided
             */
            private boolean handleAppUrl(Uri uri) {
                Log.i(TAG, "askShouldOverrideUrlLoading uri=" + uri);
                String host = uri.getHost();

                if (host == null) {
                    return false;
                }

                if (host.equals(ResourceUtils.getString(R.string.bc_host_action_back))) {
                    closeWebView();
                    return true;
                } else if (host.equals(ResourceUtils.getString(R.string.bc_host_layout))) {
                    // A missing discovertopbar parameter reads as false, so the top bar is hidden.
                    boolean discoverTopBar = uri.getBooleanQueryParameter("discovertopbar", false);
                    bottomPanel.setTopBarHidden(!discoverTopBar);
                    return true;
                } else if (host.equals(ResourceUtils.getString(R.string.bc_host_action_redirect))) {
                    Intent intent = new Intent().setClass(activity, DeepLinkActivity.class).setData(uri);
                    activity.startActivity(intent);
                    return true;
                } else if (host.equals(ResourceUtils.getString(R.string.host_web_ready))) {
                    // Uses the bridge created with this WebView in openWebView.
                    webViewBridge.onPageReady();
                    return true;
                } else {
                    // Built once per client, on the first unmatched host, with the cart widget's
                    // shop session.
                    if (shopBridge == null && shoppingCartWidget != null) {
                        shopBridge = new YcsShopFragment.ShopUrlHandler("ymk", shoppingCartWidget.getSession());
                    }

                    final UrlHandler bridge = shopBridge;
                    if (bridge != null && bridge.handle(uri)) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * @return the uri is overrided
             */
            private boolean handleYmkScheme(Uri uri) {
                String scheme = uri.getScheme();
                if (scheme == null) return false;

                if (StringUtils.isEqual("ymk", scheme) ||
                        StringUtils.isEqual("ycsbc", scheme) ||
                        StringUtils.isEqual(ResourceUtils.getString(R.string.bc_scheme), scheme) ||
                        StringUtils.isEqual(ResourceUtils.getString(R.string.bc_scheme_ybc), scheme)) {
                    DeepLinkParser.Params param = DeepLinkParser.parse(uri);
                    if (StringUtils.isEqual("ymk", scheme)) {
                        Intent baseIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // A non-empty back target adds BACK_TARGET_FINISH to the launched intent.
                        if (!TextUtils.isEmpty(param.backTarget)) {
                            baseIntent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
                        }
                        activity.startActivity(baseIntent);
                        return true;
                    }
                }

                return false;
            }
        });

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Exposes notifyVideoEnd to page scripts under the _WebView name.
        webView.addJavascriptInterface(new WebViewJsBridge(), "_WebView");
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(false);
        setting.setDisplayZoomControls(false);
        setting.setSupportZoom(true);
        // Mixed-content mode is set only on Lollipop or newer, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setAllowFileAccessFromFileURLs(false);
        // Appends the package name, version name and unique ID in parentheses to the default user
        // agent.
        setting.setUserAgentString(setting.getUserAgentString() + " (" + Globals.getInstance().getPackageName() + " " + AppVersion.getVersionName() + " " + UMAUniqueID.getId(AppContext.getContext()) + ")");
        setting.setDefaultTextEncodingName("utf-8");

        setting.setAppCacheEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setAllowContentAccess(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        // Web database files go to a private app directory named database.
        setting.setDatabasePath(AppContext.getContext().getDir("database", Context.MODE_PRIVATE).getPath());

        File cacheDir = WebViewerActivity.getAppCacheDir(Globals.getInstance());
        if (cacheDir != null) {
            setting.setAppCachePath(cacheDir.getPath());
        }
        // Set first, then updateCacheMode swaps it for LOAD_DEFAULT when a network is available,
        // so offline pages prefer the cache.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        updateCacheMode(setting, WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * Only LOAD_CACHE_ELSE_NETWORK is rewritten; other modes are applied unchanged, and null
     * settings are ignored.
     */
    private static void updateCacheMode(WebSettings settings, int cacheMode) {
        if (settings != null) {
            if (cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                if (NetworkUtils.isNetworkAvailable()) {
                    // Default mode
                    cacheMode = WebSettings.LOAD_DEFAULT;
                }
            }
            Log.d("WebView updateCacheMode:" + cacheMode);
            settings.setCacheMode(cacheMode);
        }
    }

    /**
     * An empty brand ID does nothing; a non-numeric one throws NumberFormatException from
     * Long.parseLong.
     */
    void loadBrandLogo(String brandId) {
        if (TextUtils.isEmpty(brandId)) {
            return;
        }
        DoNetworkBrand.queryBrand(Long.parseLong(brandId)).done(new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onDone(Object result) {
                showBrandLogo((DoNetworkBrand.Result<DoNetworkBrand.BrandResult>) result);
            }
            protected void showBrandLogo(DoNetworkBrand.Result<DoNetworkBrand.BrandResult> result) {
                // The logo changes only when brand, result and a non-empty logo URL are all
                // present; otherwise the current image stays.
                if (result != null && result.getResult() != null && result.getResult().getBrand() != null && !TextUtils.isEmpty(result.getResult().getBrand().getLogoUrl())) {
                    brandLogo.setImageURI(Uri.parse(result.getResult().getBrand().getLogoUrl()));
                }
            }
        });
    }

    /**
     * Each call builds a new dialog, replacing any fragment already in the container, then fades
     * in the mask and slides in the panel.
     */
    public void showProductsPanel(String lookId, boolean isBA) {
        if (productsContainer != null && activityChecker.pass()) {
            productsFragment = new ProductPanelDialog();
            productsFragment.setItemAction(this);

            QueryProductByLookResponse resp = VideoConsultationUtility.getInstance().getLookProducts(lookId);

            Bundle args = new Bundle();
            // A look with no cached product response passes an empty string as the look info.
            args.putString("KEY_LOOK_INFO", resp == null ? "" : resp.toString());
            args.putBoolean("KEY_IS_BA", isBA);
            args.putBoolean("KEY_SHOW_LOOK_SECTION", false);
            productsFragment.setArguments(args);

            // Allowing state loss keeps the commit from throwing after the activity saved its
            // state.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_consultation_products_container, productsFragment)
                    .commitAllowingStateLoss();

            Animation slideIn = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_bottom);
            Animation fadeIn = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.bc_fade_in);

            backgroundMask.setVisibility(View.VISIBLE);
            backgroundMask.startAnimation(fadeIn);

            productsContainer.setVisibility(View.VISIBLE);
            productsContainer.startAnimation(slideIn);
        }
    }

    abstract ListenableFuture<Void> sendMessage(VideoMessage msg);

    abstract void registerMessageHandler(
            Class<? extends VideoMessage> clz,
            MessageHelper.MessageHandler<? extends VideoMessage> callback);

    abstract void unregisterMessageHandler(
            Class<? extends VideoMessage> clz,
            MessageHelper.MessageHandler<? extends VideoMessage> callback);

    abstract void setPreviewEnabled(boolean b);

    /**
     * Builds a fresh WebView and bridge per call; the page loads after setup, and preview is
     * enabled last.
     */
    void openWebView(String url) {
        if (webViewBridge != null) {
            YouCamEvent.unregister(webViewBridge);
        }
        webView = new PfWebView(activity);
        webViewBridge = new JsBridge(webView);
        YouCamEvent.register(webViewBridge);

        // Stored credentials are sent to the new bridge before the URL starts loading.
        if (shoppingCartWidget != null) {
            ShopSession.Credentials userInfo = shoppingCartWidget.getSession().getCredentials();
            if (userInfo != null) {
                YouCamEvent.sendCredentials(webViewBridge, userInfo.getUserId(), userInfo.getToken());
            }
        }

        // Removing old views first keeps at most one WebView in the container.
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);
        setupWebView();
        webView.loadUrl(url);
        setPreviewEnabled(true);
    }

    /**
     * Reads the component's visibility, which openWebView does not change, so the layout must show
     * it for a page to count as open.
     */
    boolean isWebViewOpened() {
        return webViewComponent.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns early unless the component is visible and a WebView exists; otherwise it tears the
     * page down and hands its cookies to the session.
     */
    void closeWebView() {
        if (!isWebViewOpened() || webView == null) {
            Log.e(TAG, "closeWebView error, isWebViewOpened=" + isWebViewOpened() + " mWebView=" + webView);
            return;
        }

        YouCamEvent.unregister(webViewBridge);
        webView.clearHistory();
        webViewContainer.removeAllViews();
        webView.destroy();
        webView = null;
        webViewBridge = null;

        // Cookies are joined with a semicolon and space; URLs with a=1 and b=2 give "a=1; b=2",
        // and URLs with no cookies are skipped.
        StringBuilder cookies = new StringBuilder();
        for (String url : loadedUrls) {
            String cookie = cookieManager.getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                cookies.append(cookie);
            }
        }
        // The session receives an empty string when no loaded URL has cookies.
        shoppingCartWidget.getSession().setCookies(cookies.toString());
        setPreviewEnabled(false);
    }

    /**
     * The three item actions differ only in which URL they read and which tryout operation they
     * name in the error message.
     */
    @Override
    public void openShoppingCart(Activity activity, SkuUnit2.SkuItem<?> item) {
        openItemUrl(item.getPurchaseUrl(), item, YMK1To1TryoutEvent.Operation.SHOP_NOW);
    }

    @Override
    public void openFreeSample(Activity activity, SkuUnit2.SkuItem<?> item) {
        openItemUrl(item.getFreeSampleUrl(), item, YMK1To1TryoutEvent.Operation.FREE_GIFT);
    }

    @Override
    public void openMoreInfo(Activity activity, SkuUnit2.SkuItem<?> item) {
        openItemUrl(item.getMoreInfoUrl(), item, YMK1To1TryoutEvent.Operation.MORE_INFO);
    }

    @Override
    public void openBeautyCircle(Activity activity, SkuUnit2.SkuItem<?> item) {
    }

    /**
     * Turns an item URL into a page to open: a query string looks for a redirect target, a plain
     * non-action URL opens as is, and anything else shows an error.
     */
    private void openItemUrl(URI url, SkuUnit2.SkuItem<?> item, YMK1To1TryoutEvent.Operation operation) {
        String urlString = null;

        if (isValidUri(url)) {
            if (!TextUtils.isEmpty(url.getQuery())) {
                TextParser parser = new TextParser(url.toString());

                String redirectUrl = parser.getParameter("RedirectUrl");
                String hideTopBar = parser.getParameter("HideTopBar");
                String showYMKTitle = parser.getParameter("ShowYMKTitle");

                // Without a RedirectUrl parameter, the target is derived from the decoded full
                // URL.
                if (TextUtils.isEmpty(redirectUrl)) {
                    String realRedirectUrl = RedirectUtils.getRedirectUrl(UrlUtils.decode(url.toString()));
                    redirectUrl = realRedirectUrl;
                }

                if (!TextUtils.isEmpty(redirectUrl)) {
                    urlString = redirectUrl;
                    bottomPanel.setUrl(redirectUrl);
                    // The top bar is hidden unless HideTopBar is given and is not true; the title
                    // shows only when ShowYMKTitle parses as true, case-insensitively.
                    bottomPanel.setTopBarHidden(TextUtils.isEmpty(hideTopBar) || Boolean.valueOf(hideTopBar));
                    bottomPanel.setShowTitle(!TextUtils.isEmpty(showYMKTitle) && Boolean.valueOf(showYMKTitle));
                }
            } else if (!ActionUrlHelper.isActionUrl(url.toString())) {
                urlString = url.toString();
                bottomPanel.setUrl(urlString);
                bottomPanel.setTopBarHidden(true);
            }
        }

        if (urlString != null) {
            // Every opened item page gets hideTryItBtn=true appended.
            openWebView(ActionUrlHelper.appendQuery(urlString, "hideTryItBtn=true"));
        } else {
            // Reached for a null or empty URL, an action URL without a query, or a query with no
            // usable redirect.
            String errMsg = "[openWebView] item action: open url failed, SKU ID:" + item.getSkuGuid()
                    + ", action: " + operation.name + ", url: " + url;
            Log.d(TAG, errMsg);
            ToastUtils.showError(errMsg);
        }
    }

    /**
     * A null URI or one whose string form is empty is rejected.
     */
    private static boolean isValidUri(URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }

    abstract void initLayout();

    private class WebViewJsBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            new Handler(Looper.getMainLooper()).post(() -> {
                postVideoEndAction();
            });
        }

        // Nothing is done when the video ends.
        private void postVideoEndAction() {
        }
    }

    /**
     * Returns false for both null and empty sequences.
     */
    static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

}
