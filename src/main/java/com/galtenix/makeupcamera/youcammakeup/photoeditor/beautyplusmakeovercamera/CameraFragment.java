/*
 * Runs a camera screen that takes one photo, shrinks and rotates it, saves it to a file, and
 * uploads it with the class id and revisions read from the launching intent. When the upload
 * succeeds, the same activity class is relaunched with the returned guid or SKU extras.
 * onActivityCreated reads the extras and wires the views. onResume opens the preview unless an
 * upload is in flight. The shot button runs beginCapture and then takePicture, and cameraCallback
 * carries the photo through an Rx chain whose end closes the busy dialog. Error dialogs reopen the
 * camera when dismissed, and failed opens are retried once a second while retryCount, which
 * several listeners share, stays above zero.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyberlink.beautycircle.model.FileMetadata;
import com.cyberlink.beautycircle.model.network.NetworkFile;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.NavigationUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKAiCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AiTransferResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExceptionHandlerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.pf.cameraview.BaseCamera;
import com.pf.cameraview.TextureViewCamera;
import com.pf.cameraview.utils.CameraUtils;
import com.pf.cameraview.utils.PictureCallback;
import com.pf.common.AppContext;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;
import w.dialogs.BackPressCallback;

/**
 * Fragment that owns the camera view, the capture and upload state, and the busy dialog for a
 * single capture.
 */
public class CameraFragment extends Fragment {
    private final static String TAG = "AiCamFragment";

    private View rootView;
    private BaseCamera cameraView;
    private View shotButton;
    private View backButton;
    private View shadowView;
    private View transferringText;
    private View snapHintText;
    private TextView topBarTitle;

    /**
     * Class id and revision strings sent with the upload and copied back into the relaunch intent;
     * they stay null if the activity was not alive when the extras were read.
     */
    private String classId;
    private String revision;
    private String classRevision;
    /**
     * Copied into the relaunch intent, and also decides whether the preview label is shown.
     */
    private boolean preview;

    /**
     * At most one helper is kept; setPendingAction disarms the previous one before replacing it.
     */
    private ExceptionHandlerActivity.UnexpectedTerminationHelper pendingAction;
    /**
     * Non-null and not disposed only while a capture's save and upload chain is running;
     * isUploading reads it this way.
     */
    private io.reactivex.disposables.Disposable uploadDisposable;
    /**
     * Busy indicator created in beginCapture; closed on upload completion, error, cancel, resume
     * and take-picture failure.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stays null when the hosting activity does not implement ActivityHost.
     */
    private ActivityHost host;

    /**
     * Calls disarm on any earlier helper first, so an older action is not left armed beside the
     * new one.
     */
    private final void setPendingAction(Runnable action) {
        cancelPendingAction();
        pendingAction = new ExceptionHandlerActivity.UnexpectedTerminationHelper(action);
    }

    /**
     * Only disarms; the field keeps the disarmed helper.
     */
    private final void cancelPendingAction() {
        if (pendingAction != null) {
            pendingAction.disarm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info(TAG, this.getClass().getName() + " Lifecycle: onCreateView");
        rootView = inflater.inflate(R.layout.fragment_ai_cam, container, false);
        return rootView;
    }

    /**
     * readIntentExtras must run before bindViews, because bindViews uses preview to show or hide
     * the preview label.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ActivityHost) {
            host = (ActivityHost) getActivity();
        }
        readIntentExtras();
        bindViews();
        // Wraps closing the camera in the termination helper; onDestroy disarms it.
        setPendingAction(() -> stopCamera());
    }

    private void stopCamera() {
        if (cameraView != null) cameraView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While an upload runs the camera stays closed and the busy dialog stays up, so returning
        // to the screen does not interrupt the pending result.
        if (!isUploading()) {
            if (loadingDialog != null) {
                loadingDialog.close();
            }
            startCamera();
            //Log AiCam Show
            YMKAiCamEvent aiCamEvent = new YMKAiCamEvent(YMKAiCamEvent.Operation.SHOW);
            aiCamEvent.send();
        }
        // Gives the next open-failure chain its full retry budget, whether or not an upload is
        // running.
        retryCount = 3;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground; onResume or startCamera
        // reopens it.
        if (cameraView != null) {
            cameraView.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(cameraView != null){
            cameraView.close();
        }
    }

    @Override
    public void onDestroy() {
        cancelPendingAction();
        super.onDestroy();
    }

    private boolean isUploading() {
        return uploadDisposable != null && !uploadDisposable.isDisposed();
    }

    /**
     * Back first cancels an in-flight upload and stays on this screen. Otherwise it leaves by the
     * first target that applies: finish when BACK_TARGET_FINISH is set, then the activity class in
     * BACK_TARGET_CLASS, then ActivityHelper.tryGoBack, then a return intent, and finally the
     * launcher.
     */
    public void goBack() {
        if (isUploading()) {
            // Disposing runs the chain's doFinally actions, so the temporary file is deleted and
            // closeLoadingDialog runs without a result or error dialog.
            uploadDisposable.dispose();
            // The upload step closed the camera, so it is reopened here; startCamera also calls
            // endCapture to re-enable the shot button.
            startCamera();
            if (loadingDialog != null) {
                loadingDialog.close();
            }
            return;
        }

        if (ActivityUtils.isAlive(getActivity())) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                boolean backToPreviousActivity = intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false);
                if (backToPreviousActivity) {
                    getActivity().finish();
                    return;
                }

                // The extra is expected to hold a Class object; a missing extra yields null and
                // falls through to the next option.
                Class<?> backClass = (Class<?>) intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                if (backClass != null) {
                    startActivity(new Intent(Globals.getInstance().getApplicationContext(), backClass));
                    getActivity().finish();
                    return;
                }

                if (ActivityHelper.tryGoBack(getActivity())) {
                    return;
                }
            }

            if (NavigationUtils.hasReturnIntent(getActivity())) {
                startActivity(NavigationUtils.getReturnIntent(getActivity()));
            } else {
                startActivity(new Intent(Globals.getInstance().getApplicationContext(), LauncherActivity.class));
            }
            getActivity().finish();
        }
    }

    /**
     * Only onPicture does work; shutter and raw callbacks are ignored.
     */
    private PictureCallback cameraCallback = new PictureCallback() {
        @Override
        public void onShutter() {

        }

        @Override
        public void onRawPicture(byte[] data) {

        }

        @Override
        public void onPicture(byte[] data) {
            if (ActivityUtils.isAlive(getActivity())) {
                // There is no subscribeOn, so decoding, rotating and saving run on whichever
                // thread delivers onPicture. The upload request is built with its own schedulers,
                // and results return on the main thread. The exporter's saveToFile function turns
                // the bitmap and params pair into a File that upload consumes.
                uploadDisposable = Single.fromCallable((Callable<Bitmap>) () -> createPoster(data))
                        .map(bitmap -> toPair(bitmap))
                        .map(Globals.getInstance().getExporter().saveToFile)
                        .flatMap((io.reactivex.functions.Function<File, SingleSource<AiTransferResponse>>) file -> upload(file))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(() -> closeLoadingDialog())
                        .subscribe((io.reactivex.functions.Consumer<AiTransferResponse>) response -> handleResult(response),
                                (io.reactivex.functions.Consumer<Throwable>) exception -> handleError(exception));
                // The same disposable is also registered with the host; goBack's cancel path
                // depends on the field set just above.
                host.addDisposable(uploadDisposable);
            }
        }

        // A 4000x3000 JPEG is decoded to 341x256 by decodeScaledBitmap, and the 90-degree rotation
        // then makes it 256x341. The filter flag smooths the rotated pixels.
        private Bitmap createPoster(byte[] data) throws Exception {
            Bitmap poster = decodeScaledBitmap(data);

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            return Bitmap.createBitmap(poster, 0, 0, poster.getWidth(), poster.getHeight(), matrix, true);
        }

        // Pairs the poster with the default export params, the input shape the exporter's
        // saveToFile function takes.
        private Pair<Bitmap, Exporter.ExportParams> toPair(Bitmap source) throws Exception {
            return Pair.create(source, Exporter.ExportParams.DEFAULT);
        }

        // Uploads the photo and deletes the local file once the request finishes
        private SingleSource<AiTransferResponse> upload(File file) throws Exception {
            // The preview is released for the length of the upload. It comes back through goBack's
            // cancel path, the error dialog's dismissal, or a later onResume once the upload has
            // ended.
            cameraView.close();

            NetworkFile.UploadFile fileInfo = NetworkFile.prepareUploadFile(file.getAbsolutePath(), (FileMetadata) null);
            // An unpreparable file ends the chain with an error, so handleError shows the retry
            // dialog. The delete action is only attached to the request, so this path removes the
            // file itself.
            if (fileInfo == null) {
                deleteFile(file);
                return Single.error(new IOException("Prepare file for uploading failed!"));
            }

            // doFinally fires after success, error or dispose, so the saved poster is removed in
            // every outcome, including cancellation from goBack.
            io.reactivex.functions.Action deleteFile = () -> deleteFile(file);
            return RequestBuilderHelper
                    .submitAiTransfer(classId, revision, classRevision, fileInfo)
                    .build(NetworkSchedulers.get(), io.reactivex.schedulers.Schedulers.io())
                    .doFinally(deleteFile);
        }

        // notifyFileDeleted is sent only when the delete really succeeded. Every throwable is
        // swallowed, so cleanup can never turn a received response into an error.
        private void deleteFile(File file) throws Exception {
            try {
                String deleteFilePath = file.getAbsolutePath();
                if (file.delete()) {
                    Exporter.notifyFileDeleted(deleteFilePath);
                }
            } catch (Throwable ignored) {
            }
        }

        // Called from doFinally, so the dialog closes after a result, after an error, and on
        // cancel.
        private void closeLoadingDialog() throws Exception {
            if (loadingDialog != null) {
                loadingDialog.close();
            }
        }

        // Runs only if the activity still passes the access check. It builds an intent for the
        // current activity class carrying preview, c_id, rev and classRev, nests it under
        // BACK_TARGET_INTENT in an otherwise empty intent, and launches that. A non-empty guid
        // takes priority; otherwise both skuType and skuGuid must be non-empty, while skuItemGuid
        // and patternGuid are passed as they are. With neither, an error dialog appears, and
        // dismissing it restarts the camera.
        private void handleResult(AiTransferResponse response) throws Exception {
            if (AccessChecker.forActivity(getActivity()).pass()) {
                // Cleared for every response handled here, including one that ends in the error
                // dialog.
                PreferenceHelper.setBoolean("AI_CAM_FIRST_USE", false);
                Intent activityTargetIntent = new Intent(AppContext.getContext(), (Class)getActivity().getClass());
                activityTargetIntent.putExtra("preview", preview);
                ActivityHelper.putExtra(activityTargetIntent, "c_id", classId);
                ActivityHelper.putExtra(activityTargetIntent, "rev", revision);
                ActivityHelper.putExtra(activityTargetIntent, "classRev", classRevision);

                Intent activityTargetBackToIntent = new Intent();
                activityTargetBackToIntent.putExtra(getString(R.string.BACK_TARGET_INTENT), activityTargetIntent);
                if (!TextUtils.isEmpty(response.guid)) {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.AI_CAM);
                    YMKAiCamEvent aiCamEvent = new YMKAiCamEvent(YMKAiCamEvent.Operation.SCAN_SUCCESS);
                    aiCamEvent.send();
                    ActivityHelper.putExtra(activityTargetBackToIntent, "Guid", response.guid);
                    ActivityHelper.launch(getActivity(), activityTargetBackToIntent);
                    // Zero resources turn off the transition animation for the relaunch.
                    getActivity().overridePendingTransition(0, 0);
                } else if (!TextUtils.isEmpty(response.skuType) && !TextUtils.isEmpty(response.skuGuid)) {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.AI_CAM);
                    YMKAiCamEvent aiCamEvent = new YMKAiCamEvent(YMKAiCamEvent.Operation.SCAN_SUCCESS);
                    aiCamEvent.send();

                    ActivityHelper.putExtra(activityTargetBackToIntent, "SkuType", response.skuType);
                    ActivityHelper.putExtra(activityTargetBackToIntent, "SkuGuid", response.skuGuid);
                    ActivityHelper.putExtra(activityTargetBackToIntent, "SkuItemGuid", response.skuItemGuid);
                    ActivityHelper.putExtra(activityTargetBackToIntent, "PatternGuid", response.patternGuid);//pattern guid
                    // The SKU is preselected before launch so the relaunched screen starts with it
                    // chosen.
                    SkuUnit2.preselectSku(response.skuGuid);
                    ActivityHelper.launch(getActivity(), activityTargetBackToIntent);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    showErrorDialog(R.string.please_try_again);
                }
            }
        }

        // The message is chosen by network availability at the time the error arrives: no network
        // gives network_not_available, and anything else gives please_try_again.
        private void handleError(Throwable e) throws Exception {
            Log.d(TAG, "", e);
            showErrorDialog(YMKNetworkAPI.isNetworkAvailable() ? R.string.please_try_again : R.string.network_not_available);
        }
    };

    /**
     * The busy dialog is cancelable and leaves the back button touchable. Pressing back inside it
     * calls goBack, which cancels the upload. The shadow, the transferring text and the dimmed,
     * unclickable shot button are applied even when the access check fails.
     */
    private void beginCapture() {
        if (AccessChecker.forActivity(getActivity()).pass()) {
            loadingDialog = (LoadingDialog) host.showBusyIndicator(0L, 0);
            loadingDialog.setCancelable(true);
            loadingDialog.setTouchableViews(ViewGroupHelper.findViews(getActivity(), Integer.valueOf(R.id.cameraBackButton)));
            loadingDialog.setBackPressCallback(new BackPressCallback() {
                @Override
                public boolean onBackPressed() {
                    goBack();
                    return false;
                }
            });
        }
        shadowView.setVisibility(View.VISIBLE);
        showTransferring();
        shotButton.setClickable(false);
        shotButton.setAlpha(.5f);
    }

    /**
     * Reverses beginCapture and also forces the back button visible; startCamera calls it after
     * each open attempt.
     */
    private void endCapture() {
        shadowView.setVisibility(View.GONE);
        hideTransferring();
        backButton.setVisibility(View.VISIBLE);
        shotButton.setClickable(true);
        shotButton.setAlpha(1.f);
    }

    /**
     * The OK button does nothing itself. Any dismissal, by button, back or outside touch, restarts
     * the camera, and through startCamera this re-enables the shot button. Nothing is shown if the
     * activity is no longer alive.
     */
    private void showErrorDialog(int textResId) {
        if (ActivityUtils.isAlive(getActivity())) {
            AlertDialog dialog = new AlertDialog
                    .Builder(getActivity())
                    .setDefaultStyle()
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setMessage(textResId)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startCamera();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads from the activity's intent; missing extras give null strings and preview false.
     */
    private void readIntentExtras() {
        if (ActivityUtils.isAlive(getActivity())) {
            Intent intent = getActivity().getIntent();
            classId = intent.getStringExtra("c_id");
            revision = intent.getStringExtra("rev");
            classRevision = intent.getStringExtra("classRev");
            preview = intent.getBooleanExtra("preview", false);
        }
    }

    private void bindViews() {
        cameraView = rootView.findViewById(R.id.ai_cam_camera_view);
        shotButton = rootView.findViewById(R.id.ai_cam_shot_button);
        shotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the camera view exposes a controller.
                if(cameraView == null || cameraView.getController() == null) {
                    return;
                }
                beginCapture();
                //Log Ai Cam Snap Poster
                YMKAiCamEvent aiCamEvent = new YMKAiCamEvent(YMKAiCamEvent.Operation.SNAP_POSTER);
                aiCamEvent.send();
                try {
                    // Any synchronous failure closes the busy dialog and shows a retry message;
                    // that dialog's dismissal restarts the camera and restores the controls.
                    cameraView.getController().takePicture(cameraCallback);
                } catch (Throwable e) {
                    Log.info(TAG, "", e);
                    if (loadingDialog != null) {
                        loadingDialog.close();
                    }
                    showErrorDialog(R.string.please_try_again);
                }
            }
        });

        backButton = rootView.findViewById(R.id.cameraBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        shadowView = rootView.findViewById(R.id.ai_cam_shadow_view);
        transferringText = rootView.findViewById(R.id.ai_cam_transfering_text);
        snapHintText = rootView.findViewById(R.id.ai_cam_snap_hint_text);
        topBarTitle = rootView.findViewById(R.id.ai_cam_top_bar_title);
        rootView.findViewById(R.id.ai_cam_preview_text).setVisibility(preview ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaced on each startCamera and retryStartCamera call, so only the listener from the latest
     * attempt is installed.
     */
    private BaseCamera.CameraLiveViewEventsListener cameraListener;
    /**
     * Needs the activity to pass the access check. A failed open, whether reported by the listener
     * or thrown here, closes the camera and schedules retryStartCamera after 1000 ms. This first
     * failure does not use up retryCount; counting happens in retryStartCamera. Controls are
     * restored by endCapture even when the camera view is null.
     */
    public void startCamera() {
        if(AccessChecker.forActivity(getActivity()).pass()) {
            if (cameraView != null) {
                cameraListener = new BaseCamera.CameraLiveViewEventsListener() {
                    @Override
                    public void onCameraOpened(BaseCamera camera) {
                        retryCount = 3;
                    }

                    @Override
                    public void onCameraError(Throwable e) {
                        Log.info(TAG, "", e);
                        if (cameraView != null) {
                            cameraView.close();
                        }

                        AppContext.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              retryStartCamera();
                                          }
                                      },
                                1000L);
                    }

                    @Override
                    public void onCameraClosed(BaseCamera camera) {
                    }
                };
                ((TextureViewCamera) cameraView).setCameraLiveViewEventsListener(cameraListener);
                try {
                    // Skipped when already open, so calling it from onResume, goBack or a dialog
                    // dismissal does not reopen a live camera.
                    if (!cameraView.isOpened()) {
                        cameraView.open(CameraUtils.getCameraParams(getActivity()));
                    }
                } catch (Throwable e) {
                    Log.info(TAG, "", e);
                    if (cameraListener != null) {
                        cameraListener.onCameraError(e);
                    }
                }
            }
            endCapture();
        }
    }
    /**
     * Shared by both listeners and reset to 3 by onResume and by a successful open. Trace: an
     * initial failure leads to retry A; A fails (3 to 2) and B runs; B fails (2 to 1) and C runs;
     * C fails (1 to 0) and the timeout dialog appears. That is four attempts in all. If nothing
     * resets the count, a later failure chain drops it below zero and shows the dialog after a
     * single retry.
     */
    private int retryCount = 3;
    /**
     * Unlike startCamera, it opens without the isOpened check and does not call endCapture. Its
     * listener decrements the shared count before deciding whether to retry.
     */
    private void retryStartCamera(){
        if(AccessChecker.forActivity(getActivity()).pass()) {
            if (cameraView != null) {
                cameraListener = new BaseCamera.CameraLiveViewEventsListener() {
                    @Override
                    public void onCameraOpened(BaseCamera camera) {
                        retryCount = 3;
                    }

                    @Override
                    public void onCameraError(Throwable e) {
                        Log.info(TAG, "", e);
                        if (cameraView != null) {
                            cameraView.close();
                        }

                        //If open camera down several time, then stop try again, and show an exception message。
                        retryCount--;
                        if (retryCount > 0) {
                            AppContext.postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  retryStartCamera();
                                              }
                                          },
                                    1000L);
                        } else if (ActivityUtils.isAlive(getActivity())) {
                            AlertDialog alertDialog = new AlertDialog
                                    .Builder(getActivity())
                                    .setDefaultStyle()
                                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setMessage(R.string.camera_take_picture_time_out)
                                    .create();
                            // Dismissal starts a fresh startCamera cycle, but retryCount is only
                            // refilled by onResume or a successful open.
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    startCamera();
                                }
                            });
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onCameraClosed(BaseCamera camera) {
                    }
                };
                ((TextureViewCamera) cameraView).setCameraLiveViewEventsListener(cameraListener);
                try {
                    cameraView.open(CameraUtils.getCameraParams(getActivity()));
                } catch (Throwable e) {
                    Log.info(TAG, "", e);
                    if (cameraListener != null) {
                        cameraListener.onCameraError(e);
                    }
                }
            }
        }
    }

    // Length of the shorter side of the decoded poster
    private static final int MIN_DIMENSION = 256;

    /**
     * Works in three steps: a bounds-only pass reads the JPEG size, a sampled decode reduces
     * memory, and an exact resize brings the shorter side to MIN_DIMENSION while keeping the
     * aspect ratio.
     */
    private Bitmap decodeScaledBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        int width = options.outWidth;
        int height = options.outHeight;
        int scale = 1;
        // The sample factor is doubled while both halved sides stay at least MIN_DIMENSION. For
        // 4000x3000 the sides go 2000x1500, 1000x750, 500x375, and stop because 250 is below 256,
        // so scale is 8.
        while (true) {
            if (width / 2 < MIN_DIMENSION ||
                    height / 2 < MIN_DIMENSION) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        opts.inMutable = true;
        opts.inSampleSize = scale;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap temp =
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        int newWidth, newHeight;
        // Integer math truncates: for 4000x3000, newWidth is 4000*256/3000 = 341. Square images
        // take the else branch and become 256x256.
        if (options.outWidth > options.outHeight) {
            newWidth = options.outWidth * MIN_DIMENSION / options.outHeight;
            newHeight = MIN_DIMENSION;
        } else {
            newHeight = options.outHeight * MIN_DIMENSION / options.outWidth;
            newWidth = MIN_DIMENSION;
        }

        return Bitmap.createScaledBitmap(temp, newWidth, newHeight, true);
    }

    /**
     * Fades in the transferring text and hides the snap hint while an upload is pending.
     */
    private void showTransferring() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bc_fade_in);
        transferringText.startAnimation(animation);
        transferringText.setVisibility(View.VISIBLE);
        snapHintText.setVisibility(View.GONE);
    }

    /**
     * The reverse swap: the hint fades back in with the same fade-in animation, and the
     * transferring text is hidden without one.
     */
    private void hideTransferring() {
        transferringText.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bc_fade_in);
        snapHintText.startAnimation(animation);
        snapHintText.setVisibility(View.VISIBLE);
    }
}
