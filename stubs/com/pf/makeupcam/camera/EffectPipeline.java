// Stand-in for the outside library com.pf.makeupcam: the live camera's effect pipeline. It holds the preview view, the live makeup control and the effect applier; an applied effect is kept in the effect manager, where the app reads it back. The camera frames the live makeup control takes are shown on the view, without makeup drawn on them.
package com.pf.makeupcam.camera;

import com.cyberlink.clgpuimage.GPUImage;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EffectPipeline {
    // Effects are applied on one thread, in the order they are asked for.
    public static final Executor EFFECT_EXECUTOR = CameraThreads.APPLY_EXECUTOR;
    // The camera is opened and closed on a thread of its own.
    public static final Executor CAMERA_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EffectPipeline-camera");
        t.setDaemon(true);
        return t;
    });

    private final GPUImageCameraView cameraView;
    private final LiveMakeupCtrl liveMakeupCtrl = new LiveMakeupCtrl();
    private final ApplyEffectCtrl applyEffectCtrl;

    public EffectPipeline(GPUImageCameraView cameraView, Object renderSettings, GPUImage.ScaleType scaleType) {
        this(cameraView, renderSettings, scaleType, new ApplyEffectCtrl());
    }

    public EffectPipeline(GPUImageCameraView cameraView, Object renderSettings, GPUImage.ScaleType scaleType, ApplyEffectCtrl applyEffectCtrl) {
        this.cameraView = cameraView;
        this.applyEffectCtrl = applyEffectCtrl;
        applyEffectCtrl.setRenderer(liveMakeupCtrl);
        liveMakeupCtrl.setView(cameraView);
        cameraView.getGPUImage().setScaleType(scaleType);
    }

    public GPUImageCameraView getCameraView() {
        return cameraView;
    }

    public LiveMakeupCtrl getLiveMakeupCtrl() {
        return liveMakeupCtrl;
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return applyEffectCtrl;
    }

    // The live makeup control (whose filter draws the effects), under the names callers use.
    public LiveMakeupCtrl getFilterCtrl() {
        return liveMakeupCtrl;
    }

    public LiveMakeupCtrl getFilterHolder() {
        return liveMakeupCtrl;
    }

    public LiveMakeupCtrl getLiveCtrl() {
        return liveMakeupCtrl;
    }

    public LiveMakeupCtrl getLiveEffect() {
        return liveMakeupCtrl;
    }

    // A new request of the pipeline's effect applier.
    public ApplyEffectCtrl.ApplyEffectBuilder newEffectBuilder() {
        return applyEffectCtrl.newBuilder();
    }

    public ApplyEffectCtrl.ApplyEffectBuilder newApplyBuilder() {
        return newEffectBuilder();
    }

    public ApplyEffectCtrl.ApplyEffectBuilder newBuilder() {
        return newEffectBuilder();
    }

    public ApplyEffectCtrl.ApplyEffectBuilder getEffectEngine() {
        return newEffectBuilder();
    }

    public ListenableFuture<ApplyEffectCtrl.ApplyResult> applyEffect(ApplyEffectCtrl.ApplyResult result) {
        return apply(result);
    }

    public ListenableFuture<ApplyEffectCtrl.ApplyResult> applyAsync(ApplyEffectCtrl.ApplyResult result) {
        return apply(result);
    }

    // The work that puts the result on the preview; the app may wrap it.
    public Callable<ApplyEffectCtrl.ApplyResult> createApplyTask(ApplyEffectCtrl.ApplyResult result) {
        return () -> result;
    }

    public ListenableFuture<ApplyEffectCtrl.ApplyResult> apply(ApplyEffectCtrl.ApplyResult result) {
        try {
            return applyEffectCtrl.apply(createApplyTask(result).call());
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    // The panel class tells who asked, so its caller can refresh that panel afterwards.
    public ListenableFuture<ApplyEffectCtrl.ApplyResult> apply(Class<?> panelClass, ApplyEffectCtrl.ApplyResult result) {
        return apply(result);
    }

    // Runs work on the pipeline's thread; the stand-in has no GL thread, so it runs at once.
    public void runOnPipeline(Runnable runnable) {
        cameraView.getGPUImage().runOnGLThread(runnable);
    }
}
