/*
 * Routes the user from the camera to a follow-up page: the collage dialog, the makeup detail
 * dialog, the share result dialog, an editor opened from a deep link, the share web page or the
 * ibon web page. Page.resolvePage picks the page from the intent and the consultation brand
 * settings. Each public entry point first stores the caller's listener in the static
 * dismissListener. It then drops and re-saves the current image state, and either opens the page
 * directly or first re-detects faces and applies the live look. Every page reads the shared
 * dismissListener when it opens, so the listener most recently stored wins. The deep-link path
 * first waits for DownloadUseUtils.checkReady, then hands the built intent to DeepLinkHandler,
 * which loads SKU and template data before it starts EditViewActivity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo;
import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseDialogFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImageKeyUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.EditRecordCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.SharePreference;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GenericSkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.PhotoQuality;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.LookFavorites;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CloudAlbumStorageWarning;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DeepLinkModeParser;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.IbonWebViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SharePageWebViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.UserSession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.MakeupDetailDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ShareOptionsDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.SharePageDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.MakeupLooksBottomToolbar;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NumberParser;
import com.pf.common.utility.ThrowableUtils;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.engine.FaceData;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import w.dialogs.AlertDialog;

/**
 * Holds static helpers only; the only state is the static dismissListener, which every entry point
 * overwrites and every page reads.
 */
public class CameraRedirectPageUnit {
    /**
     * Starts as a no-op listener. showCollage, showPageWithListener, showPageStopLive and
     * applyLiveEffect replace it. Dialogs, web activities and the DeepLinkHandler OK buttons read
     * it at the moment they are shown, so a later entry-point call also changes the listener used
     * by anything opened after it.
     */
    private static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    /**
     * Returns true only while a fragment tagged "SharePageDialog" is attached, which is the tag
     * showResultPage uses when it shows the share dialog; a null activity gives false.
     */
    public static boolean isSharePageShowing(FragmentActivity activity) {
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null;
    }

    /**
     * Each constant knows how to open its destination. showNoFaceWarning defaults to an alert, but
     * COLLAGE and IBON_SHARE_PAGE override it to open their page anyway, so those two pages appear
     * even when no face was found.
     */
    public enum Page {
        COLLAGE {
            @Override
            void open(Activity activity) {
                launchCollage(activity);
            }

            // With no face, the collage still opens instead of the warning alert.
            @Override
            void showNoFaceWarning(Activity activity) {
                launchCollage(activity);
            }
        },
        DETAIL {
            @Override
            void open(Activity activity) {
                showDetailDialog(activity);
            }
        },
        RESULT {
            @Override
            void open(Activity activity) {
                showResultPage(activity);
            }
        },
        FEATURE {
            @Override
            void open(Activity activity) {
                launchDeepLink(activity);
            }
        },
        SHARE_WEB_PAGE {
            @Override
            void open(Activity activity) {
                openSharePageWeb(activity);
            }
        },
        IBON_SHARE_PAGE {
            @Override
            void open(Activity activity) {
                openIbonPage(activity);
            }

            // With no face, the ibon page still opens instead of the warning alert.
            @Override
            void showNoFaceWarning(Activity activity) {
                openIbonPage(activity);
            }
        };

        /**
         * Called once the image state is ready and a face was found (or, for applyVenusResult,
         * once the live look step has completed either way).
         */
        abstract void open(Activity parentActivity);

        /**
         * Shows a cancelable, untitled alert with the no-face message. Dismissing it, by OK or by
         * cancel, runs the static dismissListener, which is read when this method runs.
         */
        void showNoFaceWarning(Activity parentActivity) {
            AlertDialog dialog = new AlertDialog.Builder(parentActivity)
                    .setNoTitle()
                    .setCancelable(true)
                    .setMessage(R.string.no_face_warning_picker)
                    .setPositiveButton(R.string.dialog_Ok, (dialog1, which) -> {
                        // After OK, screen-reader focus is sent back to the camera media buttons.
                        notifyMediaButtonsFocus(parentActivity, dialog1, which);
                    })
                    .create();
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }

        /**
         * Sends a focus accessibility event to the view cameraMediaButtons, but only when the
         * activity passes the AccessChecker check. If that view is absent from the layout, nothing
         * happens.
         */
        private static void notifyMediaButtonsFocus(Activity parentActivity, DialogInterface dialog1, int which) {
            if (AccessChecker.of(parentActivity).pass()) {
                View mediaButtons = parentActivity.findViewById(R.id.cameraMediaButtons);
                if (mediaButtons != null) {
                    mediaButtons.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }

        /**
         * The checks run in a fixed order and the first match wins. An event intent always gives
         * COLLAGE before any brand setting is read. For example, a brand setting with both collage
         * and detail mode gives COLLAGE, and one with only a deep link gives FEATURE. When nothing
         * matches, the result is RESULT.
         */
        public static Page resolvePage(Intent intent) {
            if (EventUnit.getEventInfo(intent) != EventUnit.Event.EMPTY) {
                return COLLAGE;
            }
            ConsultationModeUnit.BrandSetting consultationModel = ConsultationModeUnit.getBrandSetting();

            if (consultationModel.isCollageMode()) {
                return COLLAGE;
            } else if (consultationModel.isDetailMode()) {
                return DETAIL;
            } else if (!TextUtils.isEmpty(consultationModel.getDeepLink())) {
                return FEATURE;
            } else if (ConsultationModeUnit.isWebPageReady()) {
                return SHARE_WEB_PAGE;
            } else if (!TextUtils.isEmpty(PreferenceHelper.getIbonShareUrl())) {
                return IBON_SHARE_PAGE;
            }

            return RESULT;
        }
    }

    /**
     * Opens nothing by itself. It calls applyVenusResult only when the current image state lacks
     * face data, or the global state holds the face index -2 that saveCurrentState writes when
     * Globals has no faces for this image. It also requires that needsRecovery is false. In every
     * other case no page is shown.
     */
    private static void showPageIfNeeded(Page page, Activity parentActivity) {
        StatusManager statusManager = StatusManager.getInstance();
        long imageId = statusManager.getImageId();
        ImageStateInfo globalStateInfo = statusManager.getImageStateInfo(imageId);
        if ((!EditorFacade.statusManager.getImageState(imageId).hasFaceData() || (globalStateInfo != null && globalStateInfo.getFaceIndex() == -2)) && !needsRecovery()) {
            applyVenusResult(page, parentActivity);
        }
    }

    /**
     * Unlike the other entry points, this opens the collage at once after the state reset, with no
     * face detection and no look application.
     */
    public static void showCollage(Activity parentActivity, DialogInterface.OnDismissListener dismissListener) {
        CameraRedirectPageUnit.dismissListener = dismissListener;
        // Removal must come first: the old state for the current image id is dropped, and
        // saveCurrentState then stores a fresh state with an empty DataEditCenter in its place.
        removeCurrentState();
        saveCurrentState();
        Page.COLLAGE.open(parentActivity);
    }

    /**
     * Resets the state, then opens the page only through showPageIfNeeded, so the page may not
     * open at all when that method's conditions fail.
     */
    public static void showPageWithListener(Page page, Activity parentActivity, DialogInterface.OnDismissListener listener) {
        CameraRedirectPageUnit.dismissListener = listener;
        removeCurrentState();
        saveCurrentState();
        showPageIfNeeded(page, parentActivity);
    }

    /**
     * Same as showPageWithListener, except that live makeup is restarted first, unless the live
     * data edit center holds an event look.
     */
    public static void showPageStopLive(Page page, Activity parentActivity, DialogInterface.OnDismissListener listener) {
        CameraRedirectPageUnit.dismissListener = listener;
        if (!EventUnit.isEventLook(LiveMakeupDataBuilder.createDataEditCenter())) {
            LiveMakeupCtrl.restart();
        }
        removeCurrentState();
        saveCurrentState();
        showPageIfNeeded(page, parentActivity);
    }

    /**
     * Turns the current live frame into a CAMERA image state and opens the page once the save
     * finishes. The activity must implement ActivityHost, because it is cast for the busy
     * indicator. A successful save opens the page; a failed save calls showNoFaceWarning. Either
     * way, onComplete frees the request, restarts live makeup unless isStopLive is set, and closes
     * the busy indicator.
     */
    public static void applyLiveEffect(final Page page, final Activity activity, final Executor executor, final boolean isStopLive, DialogInterface.OnDismissListener listener) {
        final BusySession session = ((ActivityHost) activity).showBusyIndicator();
        dismissListener = listener;
        removeCurrentState();
        saveCurrentState();

        final DataEditCenter dataEditCenter = LiveMakeupDataBuilder.createDataEditCenter();
        // Read after the reset above, so the face index, key and label carried into the new state
        // come from the state that is current after saveCurrentState.
        final ImageStateInfo currentInfo = EditorFacade.statusManager.getCurrentImageState().getStateInfo();

        final ImageEditRequest request = new ImageEditRequest();
        // The request wraps the live frame, and the new state's width and height are taken from
        // it. The state starts with empty face lists and null face info, because no detection has
        // run on this frame.
        request.setSource(LiveMakeupCtrl.getLiveFrame());

        final ImageStateInfo newImageStateInfo =
                ImageStateInfo.builder().imageId(currentInfo.imageId).width(request.getWidth()).height(request.getHeight()).orientation(UIImageOrientation.ImageRotate0)
                        .faces(Collections.<FaceData>emptyList()).venusFaces(Collections.<FaceData>emptyList()).faceInfo((NativeFaceInfo) null).venusFaceInfo((NativeFaceInfo) null).faceIndex(currentInfo.getFaceIndex())
                        .key(currentInfo.getKey()).editCenter(dataEditCenter).label(currentInfo.getLabel()).type(ImageStateInfo.Type.CAMERA).build();


        FutureUtils.addCallback(
                StatusManager.getInstance().saveImageStateAsync(newImageStateInfo, request, executor),
                new ResultCallback<ImageStateInfo>() {
                    @Override
                    public void onSuccess(ImageStateInfo result) {
                        page.open(activity);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        page.showNoFaceWarning(activity);
                    }

                    @Override
                    public void onComplete() {
                        // Release and cleanup sit in onComplete so that they run on both success
                        // and failure.
                        request.release();
                        if (!isStopLive) {
                            LiveMakeupCtrl.restart();
                        }
                        session.close();
                    }
                });
    }

    /**
     * Acts only when StatusManager holds a live result; otherwise it returns without a busy
     * indicator and without opening a page. It re-detects faces from the stored live faces. If at
     * least one face is found, it loads the selected face into BeautifierEditCenter, applies the
     * live look and then opens the page. If none is found, it shows the no-face warning. A
     * detection error only closes the busy indicator.
     */
    private static void applyVenusResult(final Page page, final Activity activity) {
        StatusManager manager = StatusManager.getInstance();
        if (StatusManager.getInstance().hasLiveResult()) {
            List<FaceData> listFaceData = StatusManager.getInstance().getLiveFaces();
            final BusySession session = ((ActivityHost) activity).showBusyIndicator();
            manager.detectFaces(new VenusHelper.FaceCallback() {
                @Override
                public void onFaces(List<FaceData> validResults) {
                    if (!validResults.isEmpty()) {
                        // Clears the cached live faces and the stylist's faces before the newly
                        // detected face is installed, so no earlier face data is mixed in.
                        FaceDataUnit.LiveFaces.clear();
                        Stylist.getInstance().resetFaces();
                        // The selected face index must lie inside validResults. An index of 2 with
                        // two detected faces, for example, would throw here.
                        FaceData faceData = validResults.get(StatusManager.getInstance().getSelectedFaceIndex());
                        // The applied flag is reset before setFaceData, with a task info that
                        // requests the face step only.
                        BeautifierEditCenter.getInstance().setApplied(false);
                        BeautifierEditCenter.getInstance().setFaceData(
                                faceData.getFaceRect(),
                                faceData.getAlignData(),
                                faceData.getWidth(),
                                faceData.getHeight(),
                                false,
                                BeautifierTaskInfo.builder().withFace().build()
                        );

                        ListenableFuture<Void> futures = CameraRedirectPageUnit.applyLiveLook(activity);

                        FutureUtils.addCallback(
                                futures,
                                AccessChecker.wrap(AccessChecker.of(activity), new ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                    }

                                    // Closing and opening happen in onComplete, so the page opens
                                    // whether the live look succeeded or failed; the success and
                                    // failure hooks are empty.
                                    @Override
                                    public void onComplete() {
                                        closeSession();
                                        page.open(activity);
                                    }
                                })
                        );
                    } else {
                        closeSession();
                        page.showNoFaceWarning(activity);
                    }
                }

                // On a detection error only the busy indicator closes; no page and no warning
                // appear.
                @Override
                public void onError() {
                    closeSession();
                }

                private void closeSession() {
                    session.close();
                }
            }, listFaceData);
        }
    }

    /**
     * Marks the event flow as redirected, then picks one of three dialogs. With quick launch on,
     * it shows the collage dialog without a save button. If the intent alone resolves to RESULT,
     * it shows the dialog with a save button. Otherwise the EventUnit dialog is shown in
     * brand-campaign or BC-contest mode. For example, showCollage called from a plain camera
     * intent resolves to RESULT and gets the save button.
     */
    private static void launchCollage(Activity parentActivity) {
        EventUnit.setRedirected(true);
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled()) {
            showSaveMyLookDialog(parentActivity, false);
        } else if (Page.resolvePage(parentActivity.getIntent()) == Page.RESULT) {
            showSaveMyLookDialog(parentActivity, true);
        } else {
            EventUnit.showSaveMyLookDialog(
                    parentActivity,
                    PanelDataCenter.LookType.USERMADE,
                    SharePreference.getInstance().isBrandCampaign() ? SaveMyLookCollageShareDialog.Mode.BRAND_CAMPAIGN : SaveMyLookCollageShareDialog.Mode.BC_CONTEST,
                    dismissListener
            );
        }
    }

    /**
     * Builds the collage dialog with the CameraActivity class name as COLLAGE_DONE_TARGET, a
     * USERMADE look type, camera mode and the current shared listener. It is shown under its own
     * tag, so a dialog already showing with that tag is replaced.
     */
    private static void showSaveMyLookDialog(Activity parentActivity, boolean showSaveButton) {
        SaveMyLookCollageShareDialog dialog = new SaveMyLookCollageShareDialog();
        Bundle args = new Bundle();
        args.putString("COLLAGE_DONE_TARGET", CameraActivity.class.getName());
        args.putBoolean("SHOW_SAVE_BUTTON", showSaveButton);
        dialog.setLookType(PanelDataCenter.LookType.USERMADE);
        dialog.setArguments(args);
        dialog.setCameraMode();
        dialog.setDismissListener(dismissListener);
        showDialogFragment(parentActivity, dialog, "SaveMyLookCollageShareDialog");
    }

    /**
     * Shows the detail dialog for the current edit data, with product info and purchase enabled,
     * closing through the shared listener.
     */
    private static void showDetailDialog(Activity parentActivity) {
        new MakeupDetailDialog.Builder(parentActivity, EditorFacade.getCurrentEditData())
                .setOnDismissListener2(dismissListener)
                .setShowProductInfo(true)
                .setShowPurchase(true)
                .build()
                .show();
    }

    /**
     * Exports the photo and shows the share dialog once the export is ready. shouldShowCollage and
     * the look guid are read on the calling thread. The look type is looked up on the background
     * scheduler and handled on the main thread. The export starts right away, while the share
     * dialog waits for the export and, in collage mode, also for the template save. The busy
     * indicator closes when the export callback completes, or at once if the look type lookup
     * fails.
     */
    private static void showResultPage(Activity parentActivity) {
        final Activity activity = parentActivity;
        // Calls showBusyIndicator with zero arguments, a different overload from the other busy
        // indicators here; this one is closed by the export callback.
        final BusySession session = ((ActivityHost) parentActivity).showBusyIndicator(0L, 0);

        final boolean shouldShowCollage = shouldShowCollage();

        final String effectGuid = EditorFacade.getCurrentEditData().getLookGuid();

        io.reactivex.Single.fromCallable(new Callable<PanelDataCenter.LookType>() {
            @Override
            public PanelDataCenter.LookType call() throws Exception {
                // Runs on AppContext.BACKGROUND_SCHEDULER, because subscribeOn applies to this
                // callable.
                return PanelDataCenter.getLookType(effectGuid);
            }
        }).subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PanelDataCenter.LookType>() {
                    @Override
                    public void accept(PanelDataCenter.LookType lookType) throws Exception {
                        // The BC card option shows when collage mode is on or the look is
                        // user-made. For example, collage off with a USERMADE look still gives
                        // true.
                        boolean isShowBccard = shouldShowCollage || lookType == PanelDataCenter.LookType.USERMADE;

                        Bundle args = new Bundle();
                        // High-quality photos set IS_DELAY_LOAD_AD in the dialog arguments.
                        boolean isDelayLoadAd = PhotoQuality.isHighQuality(StatusManager.getInstance().getImageId());
                        args.putString("BUNDLE_KEY_MESSAGE", ShareOptionsDialog.Share.Keys.MESSAGE);
                        args.putBoolean("IS_DELAY_LOAD_AD", isDelayLoadAd);
                        args.putBoolean("IS_SHOW_SAHRE_BC_CARD", isShowBccard);

                        final SharePageDialog shareDialog = new SharePageDialog();
                        shareDialog.setDismissListener(dismissListener);
                        shareDialog.setArguments(args);
                        shareDialog.setFromCamera(true);
                        shareDialog.setLookGuid(effectGuid);
                        // The share dialog is configured completely before any export result
                        // arrives; only the image path and the saved dialog are set later.
                        shareDialog.setLiveCapture(CameraCtrl.isLiveCapture(activity.getIntent()));

                        Exporter.ExportParams source = Exporter.ExportParams.DEFAULT;

                        // Live captures export the current request at rotation 0. Other captures
                        // export by the image id. Both use the default export parameters.
                        final ListenableFuture<Exporter.ExportResult> exportFuture = FutureUtils.addCallback(
                                CameraCtrl.isLiveCapture(activity.getIntent()) ? Globals.getInstance().getExporter().export(UIImageOrientation.ImageRotate0, EditorFacade.statusManager.getCurrentImageState().getCurrentRequest(), false, source) : Exporter.export(EditorFacade.statusManager.getImageId(), null, source),
                                AccessChecker.wrap(AccessChecker.of(activity), new ResultCallback<Exporter.ExportResult>() {
                                    @Override
                                    public void onSuccess(Exporter.ExportResult result) {
                                        new CloudAlbumStorageWarning();

                                        // On a successful export, the file path is recorded as the
                                        // last export, the edit record for the image is committed,
                                        // and the path becomes the share dialog's image.
                                        Globals.getInstance().setLastExport(result.getFilePath());
                                        EditRecordCenter.getInstance().commit(StatusManager.getInstance().getImageId());
                                        shareDialog.setImage(result.getFilePath());
                                    }
                                })
                        );

                        // Attached to exportFuture only after the optional template save below. On
                        // success it opens a second busy indicator, cast to LoadingDialog and
                        // given the image-saved layout, hands it to the share dialog and then
                        // shows the dialog. onComplete closes the first busy indicator whether the
                        // export succeeded or failed; a failed export shows no share dialog.
                        final FutureCallback callback = AccessChecker.wrap(AccessChecker.of(activity), new ResultCallback<Exporter.ExportResult>() {
                            @Override
                            public void onSuccess(Exporter.ExportResult result) {
                                LoadingDialog savedDialog = (LoadingDialog) ((ActivityHost) activity).showBusyIndicator(0L, 0);
                                savedDialog.setLayout(R.layout.image_saved_dialog);
                                shareDialog.setSavedDialog(savedDialog);
                                showDialogFragment(activity, shareDialog, "SharePageDialog");
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                session.close();
                            }
                        });

                        // In collage mode the current look is first saved as a template. On
                        // success, the share dialog takes the new template guid. On failure, it
                        // keeps effectGuid, and the share callback is attached either way.
                        if (shouldShowCollage) {
                            FutureUtils.addCallback(saveLookTemplate(), new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String templateGuid) {
                                    shareDialog.setLookGuid(templateGuid);
                                    FutureUtils.addCallback(exportFuture, callback);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    FutureUtils.addCallback(exportFuture, callback);
                                }
                            });
                        } else {
                            FutureUtils.addCallback(exportFuture, callback);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed look type lookup is only logged. The busy indicator is closed
                        // on the UI thread, inside an AccessChecker.wrap for this activity, and no
                        // dialog appears.
                        Log.d("CameraRedirectPageUnit", "getLookType failed! ", throwable);
                        AccessChecker.wrap(AccessChecker.of(activity), new Action() {
                            @Override
                            public void run() throws Exception {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        session.close();
                                    }
                                });
                            }
                        }).run();
                    }
                });
    }

    /**
     * Does nothing when the activity fails the AccessChecker check, is not a FragmentActivity, or
     * has a missing or destroyed fragment manager. Any fragment already holding the tag is removed
     * in the same transaction as the new dialog is shown, so one tag maps to at most one dialog.
     */
    private static void showDialogFragment(Activity activity, BaseDialogFragment dialogFragment, String tag) {
        if (!AccessChecker.of(activity).pass())
            return;
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        if (manager == null || manager.isDestroyed()) {
            return;
        }

        FragmentTransaction ft = manager.beginTransaction();
        Fragment old = manager.findFragmentByTag(tag);
        if (old != null) {
            ft.remove(old);
        }
        // The transaction is used only when the manager's state is not saved. If it is saved, the
        // old fragment stays and the new dialog is dropped without being shown.
        if (!manager.isStateSaved()) {
            ft.addToBackStack(null);
            dialogFragment.show(ft, tag);
        }
    }

    /**
     * Saves the current look as a new favorite template and yields the template's guid. It
     * captures a cover bitmap first, then saves the current edit data in EDIT mode, using one
     * freshly generated guid as both the guid and the name. The returned guid is added to
     * LookFavorites before the future completes. A failure at either step is logged and completes
     * the future with that exception.
     */
    private static ListenableFuture<String> saveLookTemplate() {
        final SettableFuture<String> future = SettableFuture.create();
        FutureUtils.addCallback(
                Stylist.getInstance().captureCover(),
                new ResultCallback<Bitmap>() {
                    @Override
                    public void onSuccess(final Bitmap cover) {
                        final String oneStyleLooksName = TemplateUtils.newLookGuid();
                        final DataEditCenter saveLookEditInfo = EditorFacade.getCurrentEditData();
                        FutureUtils.addCallback(
                                PanelDataCenter.saveLook(oneStyleLooksName, oneStyleLooksName,
                                        cover,
                                        PanelDataCenter.SupportMode.EDIT, saveLookEditInfo, true),
                                new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String newTemplateGuid) {
                                        LookFavorites.add(newTemplateGuid);
                                        future.set(newTemplateGuid);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.e("CameraRedirectPageUnit", "saveLook", t);
                                        future.setException(t);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("CameraRedirectPageUnit", "captureCover", t);
                        future.setException(t);
                    }
                }
        );
        return future;
    }

    /**
     * Turns the brand deep link into an EditViewActivity intent. A link counts as a look request
     * when its host is the trylooks host, or when the host is the action host and the first path
     * segment matches a_trylooks. Pick-photo links work the same way with their own strings. Links
     * that match neither kind get only the flags and finish extra. The intent is started only
     * after DownloadUseUtils.checkReady completes.
     */
    private static void launchDeepLink(Activity parentActivity) {
        Uri uri = Uri.parse(ConsultationModeUnit.getBrandSetting().getDeepLink());
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();

        // The path segments are indexed only when the action host has at least one segment, which
        // guards the get(0) calls below.
        boolean isActionSegment = parentActivity.getString(R.string.action).equals(host) && !CollectionUtils.isEmpty(segments);

        boolean isLookIntent = parentActivity.getString(R.string.host_trylooks).equals(host) || (isActionSegment && parentActivity.getString(R.string.a_trylooks).equalsIgnoreCase(segments.get(0)));
        boolean isPickIntent = parentActivity.getString(R.string.host_pickphoto).equals(host) || (isActionSegment && parentActivity.getString(R.string.a_pickphoto).equalsIgnoreCase(segments.get(0)));

        // Only this intent's extras reach the started activity, because DeepLinkHandler copies
        // them into a new intent; these flags stay on this object.
        Intent intent = new Intent(parentActivity, EditViewActivity.class);
        intent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String guid = uri.getQueryParameter("Guid");
        String sourceType = uri.getQueryParameter("SourceType");
        String sourceId = uri.getQueryParameter("SourceId");

        // prepare runs before any ActivityHelper.putExtra call on the intent.
        ActivityHelper.prepare(intent);

        if (isLookIntent) {
            ActivityHelper.putExtra(intent, "Type", "Look");
            ActivityHelper.putExtra(intent, "Guid", guid);
            ActivityHelper.putExtra(intent, "SourceType", sourceType);
            ActivityHelper.putExtra(intent, "SourceId", sourceId);
        } else if (isPickIntent) {
            // The SKU type comes from the segment after the action name when the host is the
            // action host, and from the first segment when the host is the pickphoto host. For
            // example, action segments of [X, lips] give "lips", while a pickphoto host with no
            // segments keeps "".
            String skuType = "";
            if (isActionSegment) {
                if (segments.size() > 1) {
                    skuType = segments.get(1);
                }
            } else if (!segments.isEmpty()) {
                skuType = segments.get(0);
            }

            String skuGuid = uri.getQueryParameter("SkuGuid");
            String skuItemGuid = uri.getQueryParameter("SkuItemGuid");
            String skuSubItemGuid = uri.getQueryParameter("SkuSubitemGuid");
            String patterGuid = uri.getQueryParameter("PatternGuid");
            String paletteGuid = uri.getQueryParameter("PaletteGuid");
            String ecUrl = uri.getQueryParameter("ECShoppingUrl");

            // The SKU guid and shopping URL are stored in SkuManager2 before the extras are
            // chosen, even when the guid is absent.
            SkuManager2.getInstance().setSkuUri(skuGuid, ecUrl);
            ActivityHelper.putExtra(intent, "SourceType", sourceType);
            ActivityHelper.putExtra(intent, "SourceId", sourceId);
            // Priority is a SKU guid first, then a look Guid, then pattern and palette. Only this
            // last case sets ENTER_PERFECT_STYLE, which lets DeepLinkHandler continue without a
            // template guid.
            if (!TextUtils.isEmpty(skuGuid)) {
                ActivityHelper.putExtra(intent, "SkuType", skuType);
                ActivityHelper.putExtra(intent, "SkuGuid", skuGuid);
                ActivityHelper.putExtra(intent, "SkuItemGuid", skuItemGuid);
                ActivityHelper.putExtra(intent, "SkuSubitemGuid", skuSubItemGuid);
            } else if (!TextUtils.isEmpty(guid)) {
                ActivityHelper.putExtra(intent, "Type", "Look");
                ActivityHelper.putExtra(intent, "Guid", guid);

            } else {
                ActivityHelper.putExtra(intent, "Type", skuType);
                ActivityHelper.putExtra(intent, "PatternGuid", patterGuid);
                ActivityHelper.putExtra(intent, "PaletteGuid", paletteGuid);

                intent.putExtra("ENTER_PERFECT_STYLE", true);
            }
        }

        // The busy indicator closes through doFinally on completion, error or disposal.
        // RxHangUpCompletable ties the wait to the activity. Errors are only logged through
        // RxSchedulers.LOG_ERROR, so a failed readiness check starts nothing.
        final BusySession session = ((ActivityHost) parentActivity).showBusyIndicator();

        DownloadUseUtils
                .checkReady(parentActivity)
                .compose(RxHangUpCompletable.create(ActivityUtils.from(parentActivity)))
                .doFinally(session::close)
                .subscribe(() -> {
                    startDeepLinkHandler(parentActivity, intent);
                }, RxSchedulers.LOG_ERROR);
    }


    /**
     * Creates a handler for this one intent and starts its SKU and template loading at once.
     */
    private static void startDeepLinkHandler(Activity activity, Intent intent) throws Exception {
        new DeepLinkHandler(activity, intent).start();
    }

    /**
     * Loads the SKU and template data for one deep link, then launches EditViewActivity. The
     * activity is held weakly. start parses the SKU extras and then the template extras. Each
     * asynchronous result sets a flag and calls runWhenReady(showRunnable), which decides from the
     * flags whether to launch, show an error or keep the busy indicator.
     */
    private static class DeepLinkHandler {
        private final Intent intent;
        private final WeakReference<Activity> activityRef;

        private final Runnable showRunnable;

        /**
         * Set when the intent carries a non-empty template guid; together with isSkuTryIt it
         * decides whether runWhenReady must wait.
         */
        private boolean hasTemplate;
        private boolean isEnterPerfectStyle;

        /**
         * Set by either task's onTemplateReady; isSkuLoaded treats it the same as skuLoaded.
         */
        private boolean templateLoaded;
        private DownloadUseUtils.UseTemplate downloadedTemplate;
        private String templateGuid;
        private DownloadTask templateTask;
        /**
         * makeupMode, beautyMode, templateGuid and downloadedTemplate are set together by
         * onTemplateReady, and stay null until then.
         */
        private MakeupMode makeupMode;
        private BeautyMode beautyMode;
        private boolean isSkuTryIt;
        private boolean skuLoaded;
        private boolean skuLoadFailed;

        private LoadingDialog progressDialog;

        /**
         * Non-null only after parseSkuIntent finds both a SKU type and a SKU guid; showRunnable
         * adds it to the launch intent.
         */
        private SkuTemplateUtils.SkuTryItUrl tryItUrl;

        /**
         * Keeps the last error dialog so that showErrorMessage can dismiss it before showing the
         * next one.
         */
        private AlertDialog errorDialog;

        DeepLinkHandler(Activity activity, Intent intent) {
            activityRef = new WeakReference<>(activity);
            this.intent = intent;

            // Builds the launch intent from the deep-link intent's extras. A SKU try-it resets the
            // makeup mode to UNDEFINED and adds the try-it URL. The downloaded template is added
            // only when a template or perfect-style request has a set guid and a defined makeup
            // mode, and in that case the pending-download flag is cleared.
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent1 = new Intent(activityRef.get(), EditViewActivity.class);
                    intent1.putExtras(DeepLinkHandler.this.intent);

                    if (isSkuTryIt && tryItUrl != null) {
                        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false);
                        intent1.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", tryItUrl);
                    }

                    // A non-null templateGuid implies that makeupMode was set in the same
                    // onTemplateReady call, so this check never compares an unset mode.
                    if ((hasTemplate || isEnterPerfectStyle) && templateGuid != null
                            && makeupMode != MakeupMode.UNDEFINED) {
                        DownloadUseUtils.setPendingDownload(false);
                        intent1.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", downloadedTemplate);
                    }

                    activityRef.get().startActivity(intent1);
                }
            };
        }

        /**
         * The busy indicator is shown before either parse starts, so runWhenReady can close it
         * later. SKU parsing runs first, and its download is asynchronous.
         */
        private void start() {
            getProgressDialog();
            parseSkuIntent(this.intent);
            parseTemplateIntent(this.intent);
        }

        /**
         * A SKU try-it requires both SkuType and SkuGuid to be non-empty; for example, a pick link
         * with a SKU guid but no type segment skips this path. The SKU is downloaded by id, and a
         * failed result is turned into an exception. Otherwise the cached metadata for the item
         * guid is read. Success sets skuLoaded; failure sets skuLoadFailed and then shows the
         * mapped error message.
         */
        private void parseSkuIntent(Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            String type = extras.getString("SkuType", "");
            String skuGuid = extras.getString("SkuGuid", "");
            String skuItemGuid = extras.getString("SkuItemGuid", "");
            String skuSubItemGuid = extras.getString("SkuSubitemGuid", "");
            isSkuTryIt = !type.isEmpty() && !skuGuid.isEmpty();
            if (isSkuTryIt) {
                // The pattern and palette guids for the try-it URL are derived from the type and
                // the item and sub-item guids, not read from the intent.
                String skuGuid2 = SkuTemplateUtils.getPatternGuid(type, skuItemGuid, skuSubItemGuid);
                String subGuid2 = SkuTemplateUtils.getPaletteGuid(type, skuItemGuid, skuSubItemGuid);
                tryItUrl = new SkuTemplateUtils.SkuTryItUrl(type, skuGuid, skuGuid2, subGuid2);

                skuLoaded = false;

                Disposable disposable = SkuManager2
                        .getInstance()
                        .downloadSkusByIds(new String[]{tryItUrl.skuGuid}).firstOrError()
                        .map(new Function<GenericSkuResult<String>, SkuMetadata>() {
                            @Override
                            public SkuMetadata apply(GenericSkuResult<String> result) throws Exception {
                                if (!result.isSuccess()) {
                                    throw ThrowableUtils.toException(result.getError());
                                }
                                return SkuManager2
                                        .getSkuCacheDefault()
                                        .getMetadata(result.getResult(), tryItUrl.itemGuid);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SkuMetadata>() {
                            @Override
                            public void accept(SkuMetadata skuMetadata) throws Exception {
                                skuLoaded = true;
                                runWhenReady(showRunnable);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                skuLoadFailed = true;
                                // runWhenReady comes before the error message. With a pending
                                // template it shows the network error, and showErrorMessage then
                                // adds its own dialog.
                                runWhenReady(showRunnable);
                                showErrorMessage(ConsultationFlags.getErrorMessage(throwable));
                            }
                        });

                // The subscription is registered with the activity only when it is a
                // BaseFragmentActivity; otherwise nothing here disposes of it.
                Activity activity = activityRef.get();
                if (activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).addDisposable(disposable);
                }
            }
        }

        /**
         * Reads the template request from the extras. The type gives the beauty and makeup modes.
         * The guid is split on commas and whitespace, so "a, b c" gives three guids. An empty guid
         * splits to a single "", which is why hasTemplate also checks isEmpty. LOOKS uses
         * LooksTask and every other mode uses TemplateTask. If every guid is already present, or
         * perfect style is requested, the first guid is used at once; otherwise the template is
         * downloaded.
         */
        private void parseTemplateIntent(Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            Bundle extras = intent.getExtras();

            String type = extras.getString("Type", "");
            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(type);
            MakeupMode makeupMode = DeepLinkModeParser.parseMakeupMode(type);
            final String guid = extractGuid(intent, beautyMode);
            final String[] guids = guid.split("[,\\s]+");
            final String downloadUrl = extras.getString("downloadurl", "");
            final String version = extras.getString("version", "");

            final String patternGuid = extras.getString("PatternGuid", "");
            final String paletteGuid = extras.getString("PaletteGuid", "");
            isEnterPerfectStyle = extras.getBoolean("ENTER_PERFECT_STYLE");

            templateTask = makeupMode == MakeupMode.LOOKS ?
                    new LooksTask(guids, downloadUrl, version) :
                    new TemplateTask(patternGuid, paletteGuid, makeupMode, beautyMode, downloadUrl, version);


            hasTemplate = !TextUtils.isEmpty(guid) && guids.length > 0;
            boolean isValid = true;
            for (String recipeGuid : guids) {
                // Validity is the AND over all the guids, so one missing guid triggers a download
                // of the whole request.
                isValid &= templateTask.isTemplateValid(recipeGuid);
            }
            // With no template guid and no perfect-style flag, nothing is loaded; runWhenReady
            // then depends only on the SKU path.
            if (!hasTemplate && !isEnterPerfectStyle) {
                return;
            }

            if (isValid || isEnterPerfectStyle) {
                templateTask.onTemplateReady(guids[0]);
            } else {
                // Makes sure a busy indicator is showing during the download. It is closed in
                // doFinally whatever the outcome, and errors are reported by requestTemplate's
                // doOnError, so both subscribe handlers are empty.
                getProgressDialog();
                templateTask.requestTemplate(makeupMode == MakeupMode.LOOKS)
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                progressDialog.close();
                            }
                        })
                        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            }
        }

        /**
         * Looks (type compared case-insensitively with "Look") prefer the lowercase "guid" extra
         * over "Guid". Other types build the guid from the beauty mode plus the PatternGuid and
         * PaletteGuid extras. A missing bundle gives "".
         */
        private static String extractGuid(final Intent intent, BeautyMode beautyMode) {
            final Bundle extras = intent.getExtras();
            if (extras == null) {
                return "";
            } else if (extras.getString("Type", "").equalsIgnoreCase("Look")) {
                String guidMakeup = extras.getString("guid", "");
                String guid = extras.getString("Guid", "");
                return !TextUtils.isEmpty(guidMakeup) ? guidMakeup : guid;
            } else {
                String patentGuid = extras.getString("PatternGuid", "");
                String paletteGuid = extras.getString("PaletteGuid", "");
                return DownloadUseUtils.UseTemplate.buildGuid(beautyMode, patentGuid, paletteGuid);
            }
        }

        /**
         * Decides what the latest result allows. Nothing happens for a null runnable or an
         * activity that fails the AccessChecker check. With nothing pending, the runnable runs on
         * the UI thread. A failed SKU load closes the busy indicator and shows the network error.
         * If either the SKU or the template has loaded, the indicator closes and the runnable
         * runs. Otherwise the busy indicator is kept showing. For example, a try-it link plus a
         * template launches as soon as the first of the two finishes.
         */
        private void runWhenReady(Runnable runnable) {
            if (runnable == null) {
                return;
            }

            if (!AccessChecker.of(activityRef.get()).pass()) {
                return;
            }

            if (!hasPendingTemplate()) {
                Globals.runOnUiThread(runnable);
            } else if (isSkuFailed()) {
                if (progressDialog != null) {
                    progressDialog.close();
                }
                showNetworkError();
            } else if (isSkuLoaded()) {
                if (progressDialog != null) {
                    progressDialog.close();
                }
                Globals.runOnUiThread(runnable);
            } else {
                getProgressDialog();
            }
        }

        /**
         * True when a SKU try-it or a template guid is in play.
         */
        private boolean hasPendingTemplate() {
            return isSkuTryIt || hasTemplate;
        }

        private boolean isSkuFailed() {
            return skuLoadFailed;
        }

        /**
         * Either loaded flag counts, so the SKU and the template are not both awaited.
         */
        private boolean isSkuLoaded() {
            return skuLoaded || templateLoaded;
        }

        /**
         * Resolves a string resource with the held activity and shows it through the CharSequence
         * overload.
         */
        private void showErrorMessage(int messageId) {
            showErrorMessage(activityRef.get().getString(messageId));
        }

        /**
         * Shows an untitled error dialog and replaces any earlier one; OK passes the dialog to the
         * shared dismissListener.
         */
        private void showErrorMessage(CharSequence messageId) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new AlertDialog.Builder(activityRef.get())
                    .setNoTitle()
                    .setMessage(messageId)
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissListener.onDismiss(dialog);
                        }
                    })
                    .show();
        }

        /**
         * Not stored in errorDialog, so showErrorMessage never dismisses it; OK also calls the
         * shared dismissListener.
         */
        private void showNetworkError() {
            new AlertDialog.Builder(activityRef.get())
                    .setNoTitle()
                    .setMessage(R.string.network_not_available)
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissListener.onDismiss(dialog);
                        }
                    })
                    .show();
        }

        /**
         * Shows the busy indicator unless the one kept in progressDialog still shows, so no
         * earlier one is lost before it is closed.
         */
        private LoadingDialog getProgressDialog() {
            if (progressDialog == null || !progressDialog.isShowing()) {
                // The busy indicator is cast to LoadingDialog, so the host activity must return
                // one.
                progressDialog = (LoadingDialog) ((ActivityHost) activityRef.get()).showBusyIndicator();
            }
            return progressDialog;
        }


        /**
         * The request pipeline is built once. With a download URL it uses that URL and the first
         * guid; otherwise it uses all guids. A version that does not parse falls back to
         * TemplateUtils.TEMPLATE_VERSION.
         */
        private abstract class DownloadTask {
            private final LookNetworkTasks.CollectionLoadTask requestPipeline;

            DownloadTask(String[] guids, String downloadUrl, String version) {
                // guids always has at least one element, since String.split and the one-element
                // array from TemplateTask never produce an empty array, so guids[0] exists.
                this.requestPipeline = (!Strings.isNullOrEmpty(downloadUrl) ?
                        LookNetworkTasks.CollectionLoadTaskBuilder.fromUrl(downloadUrl, guids[0]) :
                        LookNetworkTasks.CollectionLoadTaskBuilder.fromGuids(Lists.newArrayList(guids)))
                        .version(NumberParser.parse(version, TemplateUtils.TEMPLATE_VERSION))
                        .build();
            }

            /**
             * Runs the pipeline and observes on the main thread. A too-low template version shows
             * the update-app message, and any other error shows the network error. On success it
             * calls onTemplateReady and then sets the makeup mode to LOOKS, for TemplateTask
             * results as well.
             */
            io.reactivex.Single<String> requestTemplate(boolean isLooks) {
                return requestPipeline
                        .load(isLooks)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof YMKNetworkAPI.TemplateVersionTooLowException) {
                                    showErrorMessage(R.string.Message_Dialog_update_app_to_try);
                                } else {
                                    showNetworkError();
                                }
                            }
                        }).doOnSuccess(new Consumer<String>() {
                            @Override
                            public void accept(String recipeGuid) throws Exception {
                                onTemplateReady(recipeGuid);
                                StatusManager.getInstance().setMakeupMode(MakeupMode.LOOKS, false);
                            }
                        });
            }

            /**
             * Records the template in the handler's fields when it qualifies, marks the template
             * as loaded and calls runWhenReady.
             */
            abstract void onTemplateReady(String recipeGuid);

            /**
             * Reports whether the guid's data is already present locally; parseTemplateIntent uses
             * this to skip the download.
             */
            abstract boolean isTemplateValid(String recipeGuid);
        }


        /**
         * Handles single pattern or palette requests; its pipeline guid is built from the beauty
         * mode and the pattern and palette guids.
         */
        private final class TemplateTask extends DownloadTask {
            private final MakeupMode makeupMode;
            private final BeautyMode beautyMode;
            private final String patternGuid;
            private final String paletteGuid;

            TemplateTask(String patternGuid, String paletteGuid, MakeupMode makeupMode, BeautyMode beautyMode, String downloadUrl, String version) {
                super(new String[]{DownloadUseUtils.UseTemplate.buildGuid(beautyMode, patternGuid, paletteGuid)}, downloadUrl, version);
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.makeupMode = makeupMode;
                this.beautyMode = beautyMode;
            }

            @Override
            void onTemplateReady(String recipeGuid) {
                // Perfect-style requests record the mode and guid even when the template is not
                // valid. templateLoaded is set in every case, so runWhenReady can always go on.
                if (isTemplateValid(recipeGuid) || isEnterPerfectStyle) {
                    DeepLinkHandler.this.makeupMode = makeupMode;
                    DeepLinkHandler.this.beautyMode = beautyMode;
                    DeepLinkHandler.this.templateGuid = recipeGuid;
                    DeepLinkHandler.this.downloadedTemplate = new DownloadUseUtils.UseTemplate(patternGuid, paletteGuid, makeupMode, beautyMode);
                }
                templateLoaded = true;
                runWhenReady(showRunnable);
            }

            @Override
            boolean isTemplateValid(String recipeGuid) {
                // Pattern-mode beauty types check pattern availability; all other types check
                // template readiness.
                return DownloadUseUtils.UseTemplate.isPatternMode(beautyMode) ?
                        PanelDataCenter.isPatternAvailable(recipeGuid) : PanelDataCenter.isTemplateReady(recipeGuid);
            }
        }

        /**
         * Handles look collections; all split guids go to the pipeline, while onTemplateReady
         * receives a single guid.
         */
        private final class LooksTask extends DownloadTask {
            LooksTask(String[] guids, String downloadUrl, String version) {
                super(guids, downloadUrl, version);
            }

            @Override
            void onTemplateReady(String recipeGuid) {
                // Only a ready collection sets the LOOKS mode with an UNDEFINED beauty mode. An
                // unready one still sets templateLoaded, and showRunnable then launches without a
                // template.
                if (isTemplateValid(recipeGuid)) {
                    DeepLinkHandler.this.makeupMode = MakeupMode.LOOKS;
                    DeepLinkHandler.this.beautyMode = BeautyMode.UNDEFINED;
                    DeepLinkHandler.this.templateGuid = recipeGuid;
                    DeepLinkHandler.this.downloadedTemplate = new DownloadUseUtils.UseTemplate(recipeGuid, MakeupMode.LOOKS, BeautyMode.UNDEFINED);
                }
                templateLoaded = true;
                runWhenReady(showRunnable);
            }

            @Override
            boolean isTemplateValid(String recipeGuid) {
                return PanelDataCenter.isCollectionReady(recipeGuid);
            }
        }
    }

    /**
     * Tags the event source as live or photo camera, passes the shared listener to the web
     * activity class and opens the session's share page with its top bar hidden. The event prefix
     * is chosen in order: shade-finder mode first, then AI transfer, else "cosmetic".
     */
    private static void openSharePageWeb(Activity parentActivity) {
        if (CameraCtrl.isFromLiveCam(parentActivity.getIntent())) {
            EventUnit.markLiveCamera();
        } else {
            EventUnit.markPhotoCamera();
        }

        SharePageWebViewActivity.setDismissListener(dismissListener);

        parentActivity.startActivity(
                new Intent(parentActivity, SharePageWebViewActivity.class)
                        .putExtra(parentActivity.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("HideTopBar", true)
                        .putExtra("RedirectUrl", UserSession.getSharePageUrl())
                        .putExtra("EVENT_PREFIX",
                                ConsultationModeUnit.isShadeFinderMode() ? "shadefinder" :
                                        CameraCtrl.isAiTransfer(parentActivity.getIntent()) ? "aitransfer" : "cosmetic")
        );
    }

    /**
     * Marks the event flow as redirected, passes the shared listener to the ibon activity class
     * and opens the session's ibon URL with its top bar hidden.
     */
    private static void openIbonPage(Activity parentActivity) {
        EventUnit.setRedirected(true);
        IbonWebViewActivity.setDismissListener(dismissListener);

        parentActivity.startActivity(
                new Intent(parentActivity, IbonWebViewActivity.class)
                        .putExtra("HideTopBar", true)
                        .putExtra("RedirectUrl", UserSession.getIbonPageUrl())
        );
    }

    /**
     * Applies the live look to the current photo and saves the result as the global state. It sets
     * the live data edit center, with intensity 45, as StatusManager's current data, resets the
     * stylist and applies the look and the face. The engine cache is then cleared. If the applied
     * task has both the look and the face, the global state is saved; otherwise the future
     * completes with null. A failure at any step completes resultFuture with that exception.
     */
    private static ListenableFuture<Void> applyLiveLook(Activity activity) {
        final SettableFuture<Void> resultFuture = SettableFuture.create();

        final DataEditCenter info = LiveMakeupDataBuilder.createDataEditCenter();
        info.setIntensity(45);

        StatusManager.getInstance().setDataEditCenter(info);
        Stylist.getInstance().reset();

        final BeautifierTaskInfo beautifierTaskInfo =
                BeautifierTaskInfo.builder().withLook().withFace().build();

        final Stylist.StylistRequest request =
                new Stylist.StylistRequest.StylistRequestBuilder(info, beautifierTaskInfo).build();

        FutureUtils.addCallback(
                Stylist.getInstance().apply(request),
                AccessChecker.wrap(AccessChecker.of(activity), new ResultCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onSuccess(final BeautifierTaskInfo beautifierTaskInfo) {
                        FutureUtils.addCallback(
                                clearEngineCache(),
                                AccessChecker.wrap(AccessChecker.of(activity), new ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        // For example, a result with a face but no look skips the
                                        // save, and the future succeeds with null.
                                        if (!beautifierTaskInfo.hasLook() || !beautifierTaskInfo.hasFace()) {
                                            resultFuture.set(null);
                                            return;
                                        }
                                        FutureUtils.addCallback(
                                                saveGlobalHistory(),
                                                AccessChecker.wrap(AccessChecker.of(activity), new ResultCallback<Void>() {
                                                    @Override
                                                    public void onSuccess(Void result) {
                                                        resultFuture.set(result);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t) {
                                                        Log.report("CameraRedirectPageUnit", "applyLiveEffect::saveGlobalHistory", t);
                                                        resultFuture.setException(t);
                                                    }
                                                })
                                        );
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.e("CameraRedirectPageUnit", "applyLiveEffect::clearEngineCache", t);
                                        resultFuture.setException(t);
                                    }

                                    // Takes the full-scale request for the current image and saves
                                    // the rebuilt global state with it. A missing global state
                                    // fails the future with IllegalStateException, and the save is
                                    // not attempted.
                                    private ListenableFuture<Void> saveGlobalHistory() {
                                        SettableFuture<Void> future = SettableFuture.create();

                                        long imageId = StatusManager.getInstance().getImageId();
                                        ImageEditRequest request = ViewEngine.getInstance().getImageRequest(imageId, 1.0, null);

                                        ImageStateInfo info = buildGlobalState();
                                        if (info == null) {
                                            future.setException(new IllegalStateException("global state info is null"));
                                            return future;
                                        }

                                        FutureUtils.addCallback(
                                                StatusManager.getInstance().saveImageStateAsync(info, request),
                                                new ResultCallback<ImageStateInfo>() {
                                                    @Override
                                                    public void onSuccess(ImageStateInfo result) {
                                                        future.set(null);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t) {
                                                        super.onFailure(t);
                                                        future.setException(t);
                                                    }
                                                }
                                        );

                                        return future;
                                    }

                                    // Copies the size, orientation, face info, face index, key and
                                    // label from the existing global state. It takes the face
                                    // lists from the GLOBAL face session and a copy of
                                    // StatusManager's current edit center, which applyLiveLook
                                    // just set to the live data. It returns null when no global
                                    // state exists.
                                    private ImageStateInfo buildGlobalState() {
                                        long imageId = StatusManager.getInstance().getImageId();
                                        ImageStateInfo globalState = StatusManager.getInstance().getImageStateInfo(imageId);
                                        if (globalState == null) {
                                            return null;
                                        }

                                        List<FaceData> newFaceData = FaceDataUnit.getFaces(FaceDataUnit.SessionType.GLOBAL);
                                        List<FaceData> newVenusFaceData = FaceDataUnit.getVenusFaces(FaceDataUnit.SessionType.GLOBAL);

                                        int faceIndex = StatusManager.getInstance().getSelectedFaceIndex();
                                        // The selected face is marked only when its index is valid
                                        // in both lists; for example, index 1 with one GLOBAL face
                                        // marks nothing.
                                        if (faceIndex >= 0 && newFaceData.size() > faceIndex && newVenusFaceData.size() > faceIndex) {
                                            FaceDataUnit.markSelected(newFaceData.get(faceIndex));
                                            FaceDataUnit.markSelected(newVenusFaceData.get(faceIndex));
                                        }

                                        DataEditCenter newDataEdit = new DataEditCenter(StatusManager.getInstance().getDataEditCenter());

                                        return ImageStateInfo.builder()
                                                .imageId(imageId)
                                                .width(globalState.width)
                                                .height(globalState.height)
                                                .orientation(globalState.orientation)
                                                .faces(newFaceData)
                                                .venusFaces(newVenusFaceData)
                                                .faceInfo(globalState.getFaceInfo())
                                                .venusFaceInfo(globalState.getVenusFaceInfo())
                                                .faceIndex(globalState.getFaceIndex())
                                                .key(globalState.getKey())
                                                .editCenter(newDataEdit)
                                                .label(globalState.getLabel())
                                                .type(ImageStateInfo.Type.CAMERA)
                                                .build();
                                    }
                                }));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.report("CameraRedirectPageUnit", "applyLiveEffect::applyLook", t);
                        resultFuture.setException(t);
                    }

                    // Runs clearCache and then clearBuffers on AsyncTask's default serial
                    // executor. The returned task completes after both have run, or fails if
                    // either throws.
                    private ListenableFuture<Void> clearEngineCache() {
                        final ListenableFutureTask<Void> futureTask =
                                ListenableFutureTask.create(new Runnable() {
                                    @Override
                                    public void run() {
                                        Stylist.getInstance().clearCache();
                                        Stylist.getInstance().clearBuffers();
                                    }
                                }, null);
                        AsyncTask.execute(futureTask);
                        return futureTask;
                    }
                }));
        return resultFuture;
    }

    /**
     * True only when collage is enabled in quick launch and the current edit is modified or uses a
     * look other than the default. For example, an unmodified edit with the default look gives
     * false even with collage on.
     */
    private static boolean shouldShowCollage() {
        DataEditCenter saveLookEditInfo = EditorFacade.getCurrentEditData();
        return QuickLaunchPreferenceHelper.QuickLaunchSettings.isCollageEnabled() &&
                (saveLookEditInfo.isModified() ||
                        !saveLookEditInfo.getLookGuid().equals(MakeupLooksBottomToolbar.getDefaultLook().getGuid()));
    }

    /**
     * Drops the stored state for the current image id so that saveCurrentState can store a fresh
     * first state.
     */
    private static void removeCurrentState() {
        EditorFacade.statusManager.removeImageState(EditorFacade.statusManager.getImageId());
    }

    /**
     * Saves a fresh state built from the full-scale request. When no request exists, nothing is
     * saved, so the preceding removeCurrentState leaves no state at all. Face data is copied from
     * Globals only when its faceImageId matches this image. The same list is used for faces and
     * Venus faces, with an empty DataEditCenter and an empty label. The request is released after
     * the save.
     */
    private static void saveCurrentState() {
        long sessionId = EditorFacade.statusManager.getImageId();
        ImageEditRequest request = ViewEngine.getInstance().getImageRequest(sessionId, 1.0, null);
        if (request != null) {
            List<FaceData> faceData = new ArrayList<>();
            // Kept at -2 unless Globals holds faces for this image; showPageIfNeeded checks for
            // this value.
            int index = -2;
            Globals globals = Globals.getInstance();
            if (globals.faceImageId == sessionId) {
                faceData.addAll(globals.faceList);
                index = globals.faceIndex;
            }
            // The key is built from the request and the current makeup mode.
            String tabKey = ImageKeyUtils.buildKey(request, StatusManager.getInstance().getMakeupMode());

            ImageStateInfo firstStateInfo =
                    ImageStateInfo.builder().imageId(sessionId).width(request.getWidth()).height(request.getHeight()).orientation(UIImageOrientation.ImageRotate0).faces(faceData).venusFaces(faceData).faceInfo((NativeFaceInfo) null).venusFaceInfo((NativeFaceInfo) null).faceIndex(index).
                            key(tabKey).editCenter(new DataEditCenter()).label("").build();
            StatusManager.getInstance().saveImageState(firstStateInfo, request);
            request.release();
        }
    }

    /**
     * True when a live result exists but ViewEngine has no cached buffer for the current image;
     * showPageIfNeeded then skips the page.
     */
    private static boolean needsRecovery() {
        return StatusManager.getInstance().hasLiveResult() && (ViewEngine.getInstance().getCachedBuffer(StatusManager.getInstance().getImageId()) == null);
    }
}
