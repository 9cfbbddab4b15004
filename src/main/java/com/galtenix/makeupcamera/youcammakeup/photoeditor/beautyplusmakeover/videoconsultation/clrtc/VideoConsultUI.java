/*
 * Runs one side of a video consultation over an RtcCall. The constructor joins the meeting with
 * the camera stream. The first peer to join makes the call ready, which starts streaming, the call
 * timer and the brand content. The tracked peer leaving, or a confirmed hang-up, ends the call.
 * Listener events are re-posted through AppContext before they touch state. Messages travel as
 * JSON envelopes that name their class and are dispatched to handlers registered for that exact
 * class. Once the finished flag is set, hang-ups, restarts and peer events do nothing more.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc;

import android.content.Intent;
import android.view.View;

import com.cyberlink.clgpuimage.FramePipeline;
import com.cyberlink.clgpuimage.ImageProcessor;
import com.cyberlink.clgpuimage.PreviewRenderer;
import com.cyberlink.clrtc.RtcCall;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneDuringTheCallEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.ConsultationMessageSender;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.MessageHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.VideoMessage;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pf.common.AppContext;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * The call screen of a video consultation ("ConsultationUI" on VideoConsultBaseUI): joins the
 * meeting's call with the camera's stream, runs the call once the other side is in, and hangs up.
 */
public class VideoConsultUI extends VideoConsultBaseUI implements ConsultationMessageSender.CallScreen {

    private static final String TAG = "VideoConsultUI";
    private static final Gson GSON = new Gson();

    // Set in initLayout, which the base constructor calls before this class's initializers run,
    // so these have none.
    private VideoConsultationStreamingCtrl streamingCtrl;
    private PreviewRenderer previewRenderer;
    /**
     * Handlers are kept per exact message class. CopyOnWriteArrayList lets a handler unregister
     * while onMessage is walking its list.
     */
    private final Map<Class<? extends VideoMessage>, List<MessageHelper.MessageHandler<? extends VideoMessage>>> handlers = new ConcurrentHashMap<>();
    /**
     * Replaced on each joinCall. restartCall leaves the old call before making the new one.
     */
    private RtcCall call;
    /**
     * Id of the tracked peer. 0 means nobody has joined yet, which onPeerIn and isRemoteConnected
     * rely on.
     */
    private long peerId;
    private boolean muted;
    private boolean cameraOff;
    /**
     * Set by hangUp or onDestroy and never cleared. Each end-of-call path checks it first.
     */
    private boolean finished;
    /**
     * Disposed before a new timer starts and on hang-up. It is also added to the activity's
     * disposables.
     */
    private Disposable callTimer;

    public VideoConsultUI(BaseFragmentActivity hostActivity, CameraCtrl cameraCtrl) {
        super(hostActivity, cameraCtrl);
        // joinCall comes after super because it uses streamingCtrl from initLayout and meetingInfo
        // from the base class.
        joinCall();
    }

    @Override
    void initLayout() {
        streamingCtrl = new VideoConsultationStreamingCtrl();
        previewRenderer = new PreviewRenderer();
        bottomGroup = ViewGroupHelper.of(checkoutCartButton);
        othersName.setText(R.string.vc_calling);
        // The three hang-up buttons share one listener, and each asks for confirmation before
        // hangUp runs.
        View.OnClickListener hangUp = v -> showHangUpConfirmDialog(this::hangUp);
        hangupButton.setOnClickListener(hangUp);
        hangupCenterButton.setOnClickListener(hangUp);
        hangupButtonWhenPanelOpen.setOnClickListener(hangUp);
        // Muting only flips the flag, which refreshCallView shows on the icon and the button.
        muteButton.setOnClickListener(v -> {
            muted = !muted;
            refreshCallView();
        });
        // Turning the camera off pauses the stream, and turning it back on starts it again.
        noCamButton.setOnClickListener(v -> {
            cameraOff = !cameraOff;
            setStreaming(!cameraOff);
            refreshCallView();
        });
        backButton.setOnClickListener(v -> closeWebView());
    }

    private void joinCall() {
        streamingCtrl.start();
        // Each listener event is handed to AppContext.post, so onPeerIn, onPeerOut and onMessage
        // run from there and not inside the call's callback.
        call = RtcCall.join(meetingInfo.getMeetingId(), meetingInfo.selfId, meetingInfo.callerName, streamingCtrl, new RtcCall.Listener() {
            @Override
            public void onPeerJoined(long userId, String name) {
                AppContext.post(() -> onPeerIn(userId, name));
            }

            @Override
            public void onPeerLeft(long userId) {
                AppContext.post(() -> onPeerOut(userId));
            }

            @Override
            public void onData(long userId, String data) {
                AppContext.post(() -> onMessage(data));
            }

            // Incoming frames are ignored here.
            @Override
            public void onFrame(long userId, FramePipeline.Frame frame) {
            }
        });
        // The camera's frames go to the other side while streaming.
        streamingCtrl.setFrameListener(call::sendFrame);
    }

    private void onPeerIn(long userId, String name) {
        // Only the first peer is taken. Once peerId is 42, a later join by 57 changes nothing, and
        // joins after hang-up are dropped.
        if (finished || peerId != 0) {
            return;
        }
        peerId = userId;
        othersName.setText(name);
        cameraOffOthersNameText.setText(name);
        onCallReady();
    }

    private void onPeerOut(long userId) {
        // Departures by anyone but the tracked peer, or after the call has ended, are ignored.
        if (userId == peerId && !finished) {
            // The other side hung up: the call ends here too.
            hangUp();
        }
    }

    @Override
    void onCallReady() {
        VideoConsultationUtility.VideoConsultationLogger.info(TAG, "call ready with " + peerId);
        setStreaming(!cameraOff);
        // Disposing first means a second ready call, as after restartCall, does not leave two
        // timers running.
        if (callTimer != null) {
            callTimer.dispose();
        }
        callTimer = startCallTimer();
        activity.addDisposable(callTimer);
        loadBrandLogo(meetingInfo.getBrandId());
        loadBrandProducts(BusySession.EMPTY);
        refreshCallView();
    }

    @Override
    void onQueryFlowFinished(CameraCtrl cameraCtrl) {
        super.onQueryFlowFinished(cameraCtrl);
        // After the base flow, checks the provided categories and shows the panel.
        checkProvidedCategoriesAndShowPanel();
    }

    private void setStreaming(boolean on) {
        if (on) {
            streamingCtrl.start();
        } else {
            streamingCtrl.pause();
        }
    }

    /** Leaves the call and the screen, to where the screen was opened from. */
    private void hangUp() {
        if (finished) {
            return;
        }
        // Set before leaving, so a second hang-up from a button or a peer leaving returns at once.
        finished = true;
        call.leave();
        if (callTimer != null) {
            callTimer.dispose();
        }
        // Any back target is started first. Then the camera controller, if it is still held, exits
        // the call; otherwise the activity is finished.
        final Intent back = getBackTargetIntent();
        if (back != null) {
            activity.startActivity(back);
        }
        final CameraCtrl cameraCtrl = cameraCtrlRef.get();
        if (cameraCtrl != null) {
            cameraCtrl.exitCall();
        } else {
            activity.finish();
        }
    }

    @Override
    public boolean restartCall() {
        // A finished call cannot be restarted, and the caller gets false.
        if (finished) {
            return false;
        }
        call.leave();
        // Reset so that onPeerIn accepts the next peer who joins the new call.
        peerId = 0;
        streamingCtrl.reset();
        joinCall();
        refreshCallView();
        // Reports whether the new call counts as joined right after joinCall.
        return call.isJoined();
    }

    @Override
    public void refreshCallView() {
        // The calling note stays until a peer is in and the call is joined. bothCameraOffView
        // shows only while connected with the local camera off.
        final boolean connected = isRemoteConnected();
        messageNote.setText(connected ? "" : activity.getString(R.string.vc_calling));
        mainPreviewOffMask.setVisibility(isCameraOn() ? View.GONE : View.VISIBLE);
        subPreviewMuteIcon.setVisibility(muted ? View.VISIBLE : View.GONE);
        bothCameraOffView.setVisibility(connected && !isCameraOn() ? View.VISIBLE : View.GONE);
        muteButton.setActivated(muted);
        noCamButton.setActivated(cameraOff);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves only if hangUp has not already done so, so this class calls leave once per call.
        if (!finished) {
            finished = true;
            call.leave();
        }
    }

    @Override
    ListenableFuture<Void> sendMessage(VideoMessage msg) {
        // The envelope holds the full class name under "type" and the Gson fields under "message".
        // onMessage reads the same two keys back.
        final JsonObject envelope = new JsonObject();
        envelope.addProperty("type", msg.getClass().getName());
        envelope.add("message", GSON.toJsonTree(msg));
        // A zero from sendData becomes a failed future, and any other value counts as success. The
        // result is decided at once, without waiting for delivery.
        if (call.sendData(envelope.toString()) == 0) {
            return Futures.immediateFailedFuture(new IllegalStateException("nobody else in the call"));
        }
        return Futures.immediateFuture(null);
    }

    @Override
    ListenableFuture<Void> sendErrorMessage(MessageHelper.Error error) {
        // Sent as a plain VideoMessage with action set to the error code, so the receiver
        // dispatches it to handlers of VideoMessage itself.
        final VideoMessage message = new VideoMessage();
        message.action = error.code;
        return sendMessage(message);
    }

    @SuppressWarnings("unchecked")
    private void onMessage(String data) {
        final JsonObject envelope = GSON.fromJson(data, JsonObject.class);
        final Class<? extends VideoMessage> type;
        try {
            // If the class is not found, or is not a VideoMessage, the message is logged and
            // dropped.
            type = Class.forName(envelope.get("type").getAsString()).asSubclass(VideoMessage.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            VideoConsultationUtility.VideoConsultationLogger.error(TAG, "unknown message " + data);
            return;
        }
        final VideoMessage message = GSON.fromJson(envelope.get("message"), type);
        // Lookup is by exact class, so handlers registered for a parent class do not receive its
        // subclasses.
        final List<MessageHelper.MessageHandler<? extends VideoMessage>> list = handlers.get(type);
        if (list != null) {
            for (MessageHelper.MessageHandler<? extends VideoMessage> handler : list) {
                ((MessageHelper.MessageHandler<VideoMessage>) handler).handle(message);
            }
        }
    }

    @Override
    void registerMessageHandler(Class<? extends VideoMessage> clz, MessageHelper.MessageHandler<? extends VideoMessage> callback) {
        // Registering the same handler twice adds it twice, and it then runs twice for each
        // message.
        List<MessageHelper.MessageHandler<? extends VideoMessage>> list = handlers.get(clz);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            handlers.put(clz, list);
        }
        list.add(callback);
    }

    @Override
    void unregisterMessageHandler(Class<? extends VideoMessage> clz, MessageHelper.MessageHandler<? extends VideoMessage> callback) {
        final List<MessageHelper.MessageHandler<? extends VideoMessage>> list = handlers.get(clz);
        if (list != null) {
            // Removes one registration. An unknown class or handler changes nothing.
            list.remove(callback);
        }
    }

    /** Shows the web page over the call, or takes it away. */
    @Override
    void setPreviewEnabled(boolean b) {
        webViewComponent.setVisibility(b ? View.VISIBLE : View.GONE);
        previewModeText.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    void trackOperation(YMKOneToOneDuringTheCallEvent.Operation operation) {
        new YMKOneToOneDuringTheCallEvent(operation).send();
    }

    @Override
    void selectProduct(SkuUnit sku, int position) {
        // Closes the panel, then selects the position on the camera controller if the controller
        // is still held.
        closeProductsPanel();
        final CameraCtrl cameraCtrl = cameraCtrlRef.get();
        if (cameraCtrl != null) {
            cameraCtrl.setSelectedIndex(position);
        }
    }

    @Override
    PreviewRenderer getPreviewRenderer() {
        return previewRenderer;
    }

    /** The renderer's frames go into the stream, at their size. */
    @Override
    ImageProcessor.FrameCallback<? super ImageProcessor.Frame> getPreviewCallback() {
        // Each preview frame becomes a stream frame with that frame's width and height, stamped
        // with System.nanoTime when the callback runs.
        return frame -> streamingCtrl.getSink().accept(new FramePipeline.Frame(frame.width, frame.height, System.nanoTime()));
    }

    @Override
    void updatePreviewLayout() {
        // The renderer and the stream capture are both sized to the main preview container.
        previewRenderer.setPreviewSize(mainPreviewContainer.getWidth(), mainPreviewContainer.getHeight());
        streamingCtrl.setCaptureSize(mainPreviewContainer.getWidth(), mainPreviewContainer.getHeight());
    }

    @Override
    void resetPreview() {
        // The renderer runs only while the camera is on and the call is not finished.
        previewRenderer.setEnabled(isLocalVideoOn());
    }

    @Override
    boolean isCallFinished() {
        return finished;
    }

    @Override
    boolean isMuted() {
        return muted;
    }

    @Override
    boolean isCameraOn() {
        return !cameraOff;
    }

    @Override
    public boolean isLocalVideoOn() {
        return isCameraOn() && !finished;
    }

    @Override
    boolean isRemoteConnected() {
        // True only with a tracked peer, before hang-up and while the call reports itself joined.
        return peerId != 0 && !finished && call.isJoined();
    }

    @Override
    public boolean isSessionActive() {
        return isRemoteConnected();
    }

    /** The beauty advisor's id: this side's when it is the advisor, else the other side's. */
    @Override
    long getBaId() {
        // On the non-advisor side this is 0 until a peer joins.
        return meetingInfo.isBA ? meetingInfo.selfId : peerId;
    }

    @Override
    public void showLook(String lookId) {
        showProductsPanel(lookId, meetingInfo.isBA);
    }

    @Override
    public void showLookById(String lookId) {
        // The guid is set on the calling thread. Loading and applying the look then runs on the io
        // scheduler, and a failure is only logged.
        ApplyEffectManager.getInstance().setLookGuid(lookId);
        io.reactivex.Completable.fromAction(() -> ApplyEffectManager.getInstance().setLook(PanelDataCenter.getLook(lookId)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> { }, e -> VideoConsultationUtility.VideoConsultationLogger.error(TAG, "showLookById " + e));
    }

    @Override
    public void closePanels() {
        // The products panel is always closed, and the web view only if it is open.
        closeProductsPanel();
        if (isWebViewOpened()) {
            closeWebView();
        }
    }
}
