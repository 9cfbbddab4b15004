/*
 * Runs makeup and accessory rendering for the current photo on one background thread and reports
 * each outcome to registered listeners. Callers queue an apply or export task through startTask,
 * applyAsync or exportSampleImage. Each task loads a source buffer, runs the native makeup call
 * into a destination buffer while a handler thread polls progress, copies the result into an
 * accessory buffer and draws accessories and an optional watermark on it. Preview applies keep
 * their buffers in fields of the singleton for the view engine to show, while exports work on
 * task-owned full-size copies. Photo switches release those fields on the same executor, after any
 * task queued earlier.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cyberlink.youcammakeup.jniproxy.BrushColor;
import com.cyberlink.youcammakeup.jniproxy.BrushPoint;
import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FaceContour;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.FeatureArc;
import com.cyberlink.youcammakeup.jniproxy.FeatureContour;
import com.cyberlink.youcammakeup.jniproxy.FeatureLine;
import com.cyberlink.youcammakeup.jniproxy.FeatureOutline;
import com.cyberlink.youcammakeup.jniproxy.FeaturePoint;
import com.cyberlink.youcammakeup.jniproxy.FeatureSegment;
import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.cyberlink.youcammakeup.jniproxy.LipShape;
import com.cyberlink.youcammakeup.jniproxy.LipTracePairList;
import com.cyberlink.youcammakeup.jniproxy.LipTraceProgress;
import com.cyberlink.youcammakeup.jniproxy.LipTraceRatio;
import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.BaseVenus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.image.ImageDbHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.MemoryDumper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.AccessorySet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DevelopSetting;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DevelopSettingProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.EditItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PhotoUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview.AccessoryRenderer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.WatermarkToolbar;
import com.pf.common.concurrent.ThreadFactories;
import com.pf.common.debug.NotAnError;
import com.pf.common.rx.RxErrors;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ListenerRegistry;
import com.pf.common.utility.Log;
import com.pf.ymk.engine.FaceInfo;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import w.dialogs.AlertDialog;

/**
 * Buffer work runs on the single-thread executor, so tasks run one at a time in the order they
 * were queued. The buffer references and isApplying are written under this object's lock because
 * result callbacks read them from the thread that delivers AsyncTask results.
 */
public final class BeautifierManager implements StatusManager.ImageIdListener {
    /**
     * One native proxy shared by every task; besides the makeup call it answers the progress
     * queries that the polling handler makes during a render.
     */
    private static final BaseVenus venusHelper = VenusHelper.getVenusProxy();
    /**
     * Stays -1 until the constructor reads the current id from StatusManager; after that, the
     * switch and preload tasks update it on the executor thread, and setViewEngineSource passes it
     * to the view engine.
     */
    private long imageId = -1L;
    /**
     * Holds the native makeup output of the latest preview apply; it is rebuilt as a fresh copy of
     * srcBuffer on each apply, so no earlier makeup pass is layered on the next one.
     */
    private ImageEditRequest dstVenusBuffer;
    /**
     * Holds a copy of dstVenusBuffer with accessories drawn on it; when present,
     * setViewEngineSource hands this buffer to the view engine in preference to the makeup-only
     * one.
     */
    private ImageEditRequest dstAccessoryBuffer;
    /**
     * Preview-size input shared by apply and export tasks; export tasks also read its width and
     * height as the size that the face data refer to.
     */
    private ImageEditRequest srcBuffer;
    /**
     * Serialises image switches, cache clears and every beautifier task, so a release queued by a
     * photo change cannot run in the middle of an apply.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("BeautifierManager"));
    /**
     * Hosts the handlers that poll render progress, so polling keeps running while the executor
     * thread is blocked inside the native makeup call.
     */
    private final HandlerThread progressThread = new HandlerThread("QueryVenusProgressThread");
    private final ListenerRegistry listeners = new ListenerRegistry();
    /**
     * Counts preview applies between onPreExecute and onResult; export and sample tasks leave it
     * untouched.
     */
    private int activeTaskCount;
    /**
     * True while an apply or export task is inside its apply method; onResult reads it to skip
     * updating the view engine while another task is rendering.
     */
    private boolean isApplying;
    private final AtomicBoolean taskRunning = new AtomicBoolean(false);

    public BeautifierManager() {
        TraceHelper.TraceSection section = TraceHelper.begin("BeautifierManager", " - construct BeautifierManager");
        TraceHelper.TraceSection section1 = TraceHelper.begin("BeautifierManager", " - BeautifierManager - StatusManager.getInstance().registerImageIDObserver");
        StatusManager.getInstance().addImageIdListener(this);
        // The photo may have been chosen before the manager was first needed; it hears only later
        // changes.
        this.imageId = StatusManager.getInstance().getImageId();
        section1.close();
        // Must be started before any task is built, because ProgressAsyncTask binds a Handler to
        // this thread's looper and HandlerThread.getLooper returns null for a thread that has not
        // started.
        this.progressThread.start();
        section.close();
    }

    /**
     * Lazily built through the holder class, so the constructor, and with it the listener
     * registration and the thread start, runs on the first call only.
     */
    public static BeautifierManager getInstance() {
        return LazyHolder.BEAUTIFIER_MANAGER;
    }

    public void addListener(final BeautifierListener listener) {
        this.listeners.add(BeautifierListener.class, listener);
    }

    public void removeListener(final BeautifierListener listener) {
        this.listeners.remove(BeautifierListener.class, listener);
    }

    /**
     * Queues two tasks in order on the executor: the switch task releases the cached buffers and
     * may clear caches, then the preload task clears the face cache for special images. Both run
     * after any task already queued for the old photo.
     */
    public void onImageChanged(long newImageId) {
        new ImageSwitchTask().executeOnExecutor(this.executor, new Long[]{newImageId});
        new PreloadImageTask().executeOnExecutor(this.executor, new Long[]{newImageId});
        this.taskRunning.set(true);
    }

    @Override
    public void onImageIdChanged(final long n, final Object o, final UUID uuid) {
        this.onImageChanged(n);
    }

    /**
     * Export task infos get a full-size export task and all others a preview apply task. The
     * returned observable replays the latest progress value, so a caller subscribing after the
     * task has started still sees where it stands.
     */
    public Observable<Integer> startTask(final EditItem applyOnlyItem, final BeautifierTaskInfo beautifierTaskInfo) {
        AbstractBeautifierTask task;
        if (!beautifierTaskInfo.isExport()) {
            task = new BeautifierApplyTask(beautifierTaskInfo);
        } else {
            task = new BeautifierExportTask(beautifierTaskInfo);
        }
        task.executeOnExecutor(this.executor, new EditItem[]{applyOnlyItem});
        return task.progressObservable();
    }

    public void resetTaskFlag() {
        this.taskRunning.set(true);
    }

    /**
     * Listeners are dispatched by type through the registry, so every registered
     * BeautifierListener receives each finished task info, including ones meant for other callers;
     * applyAsync filters by identity for this reason.
     */
    private void notifyListeners(final BeautifierTaskInfo beautifierTaskInfo) {
        this.listeners.dispatch(BeautifierListener.class, new ListenerRegistry.Callback<BeautifierListener>() {
            @Override
            public void call(final BeautifierListener beautifierListener) {
                beautifierListener.onTaskInfo(beautifierTaskInfo);
            }
        });
    }

    /**
     * Fields are nulled after release so the next apply reloads srcBuffer through its null check,
     * and the next export reloads it before scaling.
     */
    private void releaseBuffers() {
        synchronized (this) {
            if (this.srcBuffer != null) {
                this.srcBuffer.release();
                this.srcBuffer = null;
            }
            if (this.dstVenusBuffer != null) {
                this.dstVenusBuffer.release();
                this.dstVenusBuffer = null;
            }
            if (this.dstAccessoryBuffer != null) {
                this.dstAccessoryBuffer.release();
                this.dstAccessoryBuffer = null;
            }
        }
    }

    /**
     * Buffer release goes through the executor rather than running here, so it waits for tasks
     * already queued and cannot pull buffers away from a running apply.
     */
    public void clearCache() {
        new LoadImageTask().executeOnExecutor(this.executor, new Long[]{this.imageId});
    }

    /**
     * Attaches a new wrapper copied from the chosen buffer, leaving the task's own buffers free to
     * be released later. If the requested type's buffer is null, the wrapper is still attached but
     * no buffer was created in it.
     */
    private static void attachResultBuffer(final BeautifierTaskInfo beautifierTaskInfo, final BufferPair bufferPair) {
        if (beautifierTaskInfo == null || !beautifierTaskInfo.needsResultBuffer()) {
            return;
        }
        final ImageEditRequest dstImageBufferWrapper = new ImageEditRequest();
        if (beautifierTaskInfo.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.VENUS && bufferPair.getVenusBuffer() != null) {
            dstImageBufferWrapper.createBufferFromImageBuffer(bufferPair.getVenusBuffer());
        } else if (beautifierTaskInfo.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.ACCESSORY && bufferPair.getAccessoryBuffer() != null) {
            dstImageBufferWrapper.createBufferFromImageBuffer(bufferPair.getAccessoryBuffer());
        }
        beautifierTaskInfo.setResultBuffer(dstImageBufferWrapper);
    }

    /**
     * Uses the accessory buffer only when preferAccessory is set and both it and its native image
     * exist; otherwise it falls back to the makeup buffer. A rejected buffer is logged and the
     * view engine keeps its previous source.
     */
    private void setViewEngineSource(final boolean preferAccessory, final BufferPair bufferPair) {
        try {
            if (preferAccessory && bufferPair.getAccessoryBuffer() != null && bufferPair.getAccessoryBuffer().getImageBuffer() != null) {
                ViewEngine.getInstance().setSourceBuffer(this.imageId, bufferPair.getAccessoryBuffer());
            } else {
                ViewEngine.getInstance().setSourceBuffer(this.imageId, bufferPair.getVenusBuffer());
            }
        } catch (final IllegalArgumentException ex) {
            Log.e("BeautifierManager", "setViewEngineSourceBuffer IllegalArgumentException !!!");
        }
    }

    public boolean isApplying() {
        return this.isApplying;
    }

    /**
     * Reads the counter without locking; it is changed only in apply-task callbacks.
     */
    public boolean hasActiveTasks() {
        return this.activeTaskCount > 0;
    }

    /**
     * Builds a task info that asks for a result buffer and a view update, then registers a
     * one-shot listener that completes the future only when it sees that exact object, since
     * notifyListeners passes the task's own info instance. The future completes with the info
     * whether the render succeeded or not, so callers must check its success flag.
     */
    public ListenableFuture<BeautifierTaskInfo> applyAsync(final EditItem applyOnlyItem) {
        final SettableFuture<BeautifierTaskInfo> create = SettableFuture.create();
        final BeautifierTaskInfo applyOnly = BeautifierTaskInfo.builder().withResultBuffer().withViewUpdate().applyOnly().build();
        this.addListener(new BeautifierListener() {
            @Override
            public void onTaskInfo(final BeautifierTaskInfo beautifierTaskInfo) {
                if (beautifierTaskInfo != applyOnly) {
                    return;
                }
                BeautifierManager.this.removeListener(this);
                create.set(beautifierTaskInfo);
            }
        });
        // Passes a new EditItem built from the caller's item, since the apply task writes face
        // data, alignment and accessories into the item it receives.
        this.startTask(new EditItem(applyOnlyItem), applyOnly);
        return create;
    }

    /**
     * Queues a sample render on the shared executor. The listener is called directly by the task,
     * not through the registry, so other BeautifierListeners do not hear about sample exports.
     */
    public SampleImageExportTask exportSampleImage(final EditItem editItem, final String s, final BeautifierListener beautifierListener) {
        final BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder().withResultBuffer().build();
        final SampleImageExportTask sampleImageExportTask = new SampleImageExportTask(beautifierTaskInfo, s, beautifierListener);
        sampleImageExportTask.executeOnExecutor(this.executor, new EditItem[]{editItem});
        return sampleImageExportTask;
    }

    /**
     * Preview-size render whose output stays in the manager's buffer fields, where
     * setViewEngineSource and later applies can reach it.
     */
    private class BeautifierApplyTask extends AbstractBeautifierTask {
        BeautifierApplyTask(final BeautifierTaskInfo beautifierTaskInfo) {
            super(beautifierTaskInfo);
        }

        @Override
        protected void onPreExecute() {
            // Incremented before the background work starts, so hasActiveTasks is already true
            // once startTask returns.
            BeautifierManager.this.activeTaskCount++;
        }

        @Override
        protected void onResult(final Boolean b) {
            // Decremented before listeners are notified, so a listener that calls hasActiveTasks
            // does not count this finished task.
            BeautifierManager.this.activeTaskCount--;
            super.onResult(b);
        }

        /**
         * Loads or reuses srcBuffer, copies it into a fresh dstVenusBuffer, aligns the face, runs
         * the native makeup call, syncs lip-trace, wig and eyebrow state back to the helpers, then
         * copies the result into dstAccessoryBuffer and draws accessories on it. A missing source
         * ends the labelled block early with false. Face changes made by the render are pushed to
         * StatusManager only when alignment data or eyebrow edit points differ from their values
         * before the render.
         */
        @Override
        boolean apply(final EditItem editItem) {
            final TraceHelper.TraceSection begin = TraceHelper.begin("BeautifierManager", "BeautifierTask::apply(BeautifierSetting)");
            synchronized (BeautifierManager.this) {
                BeautifierManager.this.isApplying = true;
            }
            final TraceHelper.TraceSection begin2 = TraceHelper.begin("BeautifierManager", "get mSrcImageBufferWrapper");
            boolean b;
            work: {
                // srcBuffer is reused across applies until an image switch, clearCache or export
                // releases it; one whose picture was let go (the photo opened again under the
                // same id) is loaded anew.
                if (BeautifierManager.this.srcBuffer == null || BeautifierManager.this.srcBuffer.getBitmap() == null) {
                    ImageEditRequest srcBuffer;
                    // Accessory-source tasks start from the buffer stored in the current image's
                    // accessory state; others render the source from a temp file or the view
                    // engine.
                    if (this.taskInfo.useAccessorySource()) {
                        srcBuffer = this.loadAccessoryBuffer();
                    } else {
                        srcBuffer = this.loadSourceBuffer();
                    }
                    synchronized (BeautifierManager.this) {
                        // The null check sits inside the lock so srcBuffer is never set to null
                        // here; a failed load leaves the previous field untouched and reports
                        // false.
                        if (srcBuffer == null) {
                            b = false;
                            break work;
                        }
                        BeautifierManager.this.srcBuffer = srcBuffer;
                    }
                }
                begin2.close();
                synchronized (BeautifierManager.this) {
                    if (BeautifierManager.this.dstVenusBuffer != null) {
                        BeautifierManager.this.dstVenusBuffer.release();
                    }
                    BeautifierManager.this.dstVenusBuffer = new ImageEditRequest();
                    final TraceHelper.TraceSection begin4 = TraceHelper.begin("BeautifierManager", "mDstVenusImageBufferWrapper.createBufferFromImageBuffer(mSrcImageBufferWrapper)");
                    BeautifierManager.this.dstVenusBuffer.createBufferFromImageBuffer(BeautifierManager.this.srcBuffer);
                    begin4.close();
                }
                final ImageBuffer g = BeautifierManager.this.srcBuffer.getImageBuffer();
                final ImageBuffer g2 = BeautifierManager.this.dstVenusBuffer.getImageBuffer();
                // Alignment data and eyebrow points are captured before alignment and rendering so
                // that the comparison at the end can tell whether this render changed them.
                final FaceAlignData d = editItem.setting.getAlignData();
                final FaceDataUnit.Eyebrow3dEditPoints t = VenusHelper.getInstance().getEyebrow3dEditPoints();
                final TraceHelper.TraceSection begin6 = TraceHelper.begin("BeautifierManager", "handleProjectAlignmentDataBack");
                // Alignment runs on the source image and writes into editItem.setting, so the
                // makeup call below uses the adjusted face data.
                this.applyAlignment(g, editItem.setting);
                begin6.close();
                final boolean m = editItem.setting.isLipTracePerformed();
                // Holding the shared venus lock keeps other users of the native engine out while
                // this render runs. Polling starts just before the native call and is removed
                // right after it, so the polling handler only queries progress while this render
                // is running.
                synchronized (VenusHelper.getInstance().venusLock) {
                    this.resetProgress();
                    final TraceHelper.TraceSection begin7 = TraceHelper.begin("BeautifierManager", "VENUS_PROXY.GetMakeupImage");
                    b = BeautifierManager.venusHelper.getMakeupImage(g, g2, editItem.setting);
                    begin7.close();
                    this.stopProgressPoll();
                }
                final FaceAlignData d2 = editItem.setting.getAlignData();
                // The alignment data read after the call is published as the detected alignment,
                // since the render may have refined it.
                FaceDataUnit.setDetectedAlignData(d2);
                // Lip-trace pairs are copied back to the helper only when the task info asks for
                // it and the setting holds a lip trace.
                if (this.taskInfo.syncLipTrace() && editItem.setting.hasLipTrace() && editItem.setting.getLipTrace() != null) {
                    final LipTracePairList bb = new LipTracePairList();
                    editItem.setting.getLipTracePairs(bb);
                    VenusHelper.getInstance().setLipTracePairs(bb);
                    // Ratio and progress are copied only if the lip trace had been performed
                    // before the makeup call, because that flag was read before the call.
                    if (m) {
                        final LipTraceRatio ay = new LipTraceRatio();
                        editItem.setting.getLipTraceRatio(ay);
                        VenusHelper.getInstance().setLipTraceRatio(ay);
                        final LipTraceProgress be = new LipTraceProgress();
                        editItem.setting.getLipTraceProgress(be);
                        VenusHelper.getInstance().setLipTraceProgress(be);
                    }
                    if (editItem.setting.getMakeupCacheMode() == BeautyMode.WIG.getMakeupCacheMode()) {
                        VenusHelper.getInstance().refreshWig();
                    }
                }
                final FaceDataUnit.Eyebrow3dEditPoints t2 = VenusHelper.getInstance().getEyebrow3dEditPoints();
                FaceDataUnit.setEyebrow3dEditPoints(t2);
                this.taskInfo.setApplyState(editItem.setting.getApplyState());
                // Releases the ImageBuffer handle taken from dstVenusBuffer; the wrapper itself
                // stays in the field as the makeup-only result.
                g2.release();
                // The accessory buffer is a separate copy, so drawing accessories on it leaves
                // dstVenusBuffer with makeup only.
                synchronized (BeautifierManager.this) {
                    if (BeautifierManager.this.dstAccessoryBuffer != null) {
                        BeautifierManager.this.dstAccessoryBuffer.release();
                    }
                    BeautifierManager.this.dstAccessoryBuffer = new ImageEditRequest();
                    final TraceHelper.TraceSection begin11 = TraceHelper.begin("BeautifierManager", "mDstAccessoryImageBufferWrapper.createBufferFromImageBuffer(mDstVenusImageBufferWrapper)");
                    BeautifierManager.this.dstAccessoryBuffer.createBufferFromImageBuffer(BeautifierManager.this.dstVenusBuffer);
                    begin11.close();
                }
                final TraceHelper.TraceSection begin12 = TraceHelper.begin("BeautifierManager", "renderAccessories");
                // Preview applies draw accessories at scale 1.0, so accessory sliders are not
                // changed.
                this.renderBuffers(BeautifierManager.this.dstAccessoryBuffer, editItem, 1.0f);
                begin12.close();
                final boolean alignDataChanged = !d.isSame(d2);
                final boolean b2 = !t.equals(t2);
                Log.debug("BeautifierManager", "eyebrow3dEditPointsChanged: " + b2);
                // StatusManager hears about a face change only when the alignment data or the
                // eyebrow edit points differ from their values before the render.
                if (alignDataChanged || b2) {
                    StatusManager.getInstance().updateFaceAlignment(d2, t2, this.taskInfo);
                }
            }
            // Reached on success and on the early break alike, so isApplying does not stay set
            // after a missing source.
            synchronized (BeautifierManager.this) {
                BeautifierManager.this.isApplying = false;
            }
            begin.close();
            return b;
        }

        /**
         * Forced alignment replaces the whole alignment with a fresh result and also stores it in
         * FaceDataUnit. Otherwise, when eye or eyebrow alignment is needed, only the left and
         * right eye features of the existing data are replaced and FaceDataUnit is left alone.
         * When neither applies, the setting is unchanged.
         */
        private void applyAlignment(final ImageBuffer imageBuffer, final MakeupSetting setting) {
            if (this.taskInfo.forceAlignment()) {
                final FaceAlignData t = this.buildAlignedFace(imageBuffer, setting);
                setting.setFaceData(setting.getFaceRect(), t, setting.getLeftFacePoints(), setting.getRightFacePoints());
                FaceDataUnit.setAlignData(t);
            } else if (this.needsAlignment(setting)) {
                final FaceAlignData t = new FaceAlignData(setting.getAlignData());
                final FaceAlignData buildAlignedFace = this.buildAlignedFace(imageBuffer, setting);
                t.setFeature(buildAlignedFace.getLeftEye());
                t.setRightFeature(buildAlignedFace.getRightEye());
                setting.setFaceData(setting.getFaceRect(), t, setting.getLeftFacePoints(), setting.getRightFacePoints());
            }
        }

        /**
         * Runs alignment on a copy of the setting, so the caller's setting changes only through
         * the setFaceData call that follows. The current edit-point info supplies the left and
         * right hints.
         */
        private FaceAlignData buildAlignedFace(final ImageBuffer imageBuffer, final MakeupSetting setting) {
            final MakeupSetting settingCopy = new MakeupSetting(setting);
            final FaceDataUnit.EditPointInfo facialVideoEditPointInfoList = FaceDataUnit.EditPoints.getCurrent();
            BeautifierManager.venusHelper.alignFace(imageBuffer, settingCopy, facialVideoEditPointInfoList.getLeftInfo(), facialVideoEditPointInfoList.getRightInfo());
            return new FaceAlignData(settingCopy.getAlignData());
        }

        private boolean needsAlignment(final MakeupSetting setting) {
            return setting.needsEyeAlignment() || setting.needsEyebrowAlignment();
        }

        /**
         * The returned pair reads the manager's fields when called rather than capturing them, so
         * it reflects whatever buffers the fields hold at that moment.
         */
        @Override
        final BufferPair createBufferPair() {
            return new BufferPair() {
                @Override
                public ImageEditRequest getVenusBuffer() {
                    return BeautifierManager.this.dstVenusBuffer;
                }

                @Override
                public ImageEditRequest getAccessoryBuffer() {
                    return BeautifierManager.this.dstAccessoryBuffer;
                }
            };
        }
    }

    /**
     * Draws both earrings in one step; the base class keeps the left earring, while draw uses its
     * own left and right pairs. drawAccessory skips an unusable side, so one earring can be drawn
     * alone.
     */
    private static final class DualAccessoryDrawTask extends AccessoryDrawTask
    {
        private final AccessorySet.Accessory leftAccessory;
        private final AccessorySet.Accessory rightAccessory;
        private final Bitmap leftBitmap;
        private final Bitmap rightBitmap;

        DualAccessoryDrawTask(final AccessorySet set, final float n, final Bitmap bitmap, final Bitmap bitmap2) {
            super(set.getLeftEarring(), n);
            this.leftAccessory = set.getLeftEarring();
            this.rightAccessory = set.getRightEarring();
            this.leftBitmap = bitmap;
            this.rightBitmap = bitmap2;
        }

        @Override
        public void draw(final Bitmap bitmap) {
            drawAccessory(bitmap, this.leftAccessory, this.scale, this.leftBitmap);
            drawAccessory(bitmap, this.rightAccessory, this.scale, this.rightBitmap);
        }
    }

    /**
     * Draws one accessory with the bitmap the helper prepared for that accessory type.
     */
    private static final class SingleAccessoryDrawTask extends AccessoryDrawTask
    {
        private final Bitmap accessoryBitmap;

        SingleAccessoryDrawTask(final AccessorySet.Accessory accessory, final float n, final Bitmap accessoryBitmap) {
            super(accessory, n);
            this.accessoryBitmap = accessoryBitmap;
        }

        @Override
        public void draw(final Bitmap bitmap) {
            drawAccessory(bitmap, this.accessory, this.scale, this.accessoryBitmap);
        }
    }

    /**
     * Holds the accessory and the scale factor: 1.0 for preview and sample renders, and the
     * full-size to preview width ratio for exports.
     */
    private abstract static class AccessoryDrawTask implements BitmapDrawer {
        final AccessorySet.Accessory accessory;
        final float scale;

        AccessoryDrawTask(final AccessorySet.Accessory accessory, final float scale) {
            this.accessory = accessory;
            this.scale = scale;
        }

        /**
         * Unusable accessories or ones without a slider draw nothing. The slider value is
         * multiplied into the accessory object itself, so for example a slider of 0.5 on an export
         * with scale 4.0 becomes 2.0 before AccessoryRenderer draws it.
         */
        protected static void drawAccessory(final Bitmap bitmap, final AccessorySet.Accessory accessory, final float n, final Bitmap bitmap2) {
            if (!AccessorySet.isUsable(accessory)) {
                return;
            }
            if (accessory.slider != null) {
                // Sample-image accessories keep their size unscaled
                if (!accessory.fromSample) {
                    accessory.slider.setValue(accessory.slider.getValue() * n);
                }
                AccessoryRenderer.draw(bitmap, bitmap2, accessory);
            }
        }
    }

    /**
     * Renders makeup and accessories onto a sample image loaded from a path, not onto the current
     * photo, and hands the result to one listener. It does not touch the manager's buffer fields
     * or the view engine.
     */
    public final class SampleImageExportTask extends ProgressAsyncTask<ExportResult>
    {
        private ImageEditRequest hairDyeBuffer;
        private final String path;
        private final BeautifierListener listener;

        @Override
        protected ExportResult doInBackground(final EditItem... array) {
            return this.exportSample(array);
        }

        @Override
        protected void onPostExecute(final ExportResult exportResult) {
            this.deliverResult(exportResult);
        }

        SampleImageExportTask(final BeautifierTaskInfo beautifierTaskInfo, final String path, final BeautifierListener listener) {
            super(beautifierTaskInfo, BeautifierManager.this.progressThread);
            this.path = path;
            this.listener = listener;
        }

        /**
         * Loads the sample image and the face info stored for it, writes that face data into the
         * setting, marks every accessory as a sample accessory, then aligns, renders makeup and
         * draws accessories on a copy. Each failure returns the result with success false, after
         * recycling whatever sample buffers were loaded. On success the returned buffer is the
         * copy.
         */
        protected ExportResult exportSample(final EditItem... array) {
            this.applyHairDye();
            final EditItem editItem = array[0];
            final ExportResult exportResult = new ExportResult();
            exportResult.success = false;
            try {
                final ImageEditRequest c = PhotoUtils.loadSampleImage(this.path);
                if (c == null) {
                    Log.debug("SampleImageExportTask", "Export sample image failed since get sample image buffer failed.");
                    return exportResult;
                }
                final ImageEditRequest dstImageBufferWrapper = new ImageEditRequest();
                final FaceInfo a = PhotoUtils.loadFaceInfo(this.path, 1.0f, true);
                if (a == null) {
                    Log.debug("SampleImageExportTask", "Export sample image failed since get feature point from file failed.");
                    c.recycle();
                    return exportResult;
                }
                final FaceAlignData d = a.getAlignData();
                // The sample's own face rect, alignment and face points replace the current
                // photo's data, so the makeup lands on the sample face.
                editItem.setting.setFaceData(a.getFaceRect(), d, a.getLeftFacePoints(), a.getRightFacePoints());
                editItem.setting.setEyes(d.getLeftEye(), d.getRightEye());
                // A lip trace drawn on the current photo does not match the sample face, so the
                // ratio is reset to a fresh value and the trace flag is cleared.
                if (editItem.setting.hasLipTrace()) {
                    final LipTraceRatio ay = new LipTraceRatio();
                    editItem.setting.setLipTraceRatio(ay);
                    editItem.setting.setHasLipTrace(false);
                }
                final AccessorySet b = editItem.accessories;
                // Marks each accessory as coming from a sample, which makes drawAccessory skip
                // slider scaling; null slots stay null.
                b.setEyewear(this.scaleAccessory(b.getEyewear()));
                b.setHairBand(this.scaleAccessory(b.getHairBand()));
                b.setHat(this.scaleAccessory(b.getHat()));
                b.setLeftEarring(this.scaleAccessory(b.getLeftEarring()));
                b.setRightEarring(this.scaleAccessory(b.getRightEarring()));
                b.setNecklace(this.scaleAccessory(b.getNecklace()));
                dstImageBufferWrapper.createBufferFromImageBuffer(c);
                // Hair dye is applied to the destination copy before the makeup call. It uses the
                // mask buffer that applyHairDye loaded at the start of this method.
                if (editItem.setting.hasHairEffect()) {
                    VenusHelper.getInstance().applyHairDye(dstImageBufferWrapper, false);
                }
                final ImageBuffer g = c.getImageBuffer();
                final ImageBuffer g2 = dstImageBufferWrapper.getImageBuffer();
                this.resetProgress();
                final boolean aligned = VenusHelper.getVenusProxy().applyFaceAlignment(g, a.getFaceRect(), d, a.getLeftFacePoints(), a.getRightFacePoints());
                // The non-short-circuit & makes the makeup call run even when alignment failed,
                // while the result is true only if both succeeded.
                final boolean makeupImage = BeautifierManager.venusHelper.getMakeupImage(g, g2, editItem.setting) & aligned;
                this.stopProgressPoll();
                g2.release();
                // The native ImageBuffer handle of the copy has already been released, so on
                // failure both wrappers are recycled and the empty result is returned.
                if (!makeupImage) {
                    c.recycle();
                    dstImageBufferWrapper.recycle();
                    return exportResult;
                }
                c.recycle();
                this.renderBuffers(dstImageBufferWrapper, editItem, 1.0f);
                exportResult.success = true;
                exportResult.buffer = dstImageBufferWrapper;
                return exportResult;
            }
            catch (OutOfMemoryError error) {
                return exportResult;
            }
            finally {
                this.stopProgressPoll();
                this.disposeProgress();
                this.releaseHairDyeBuffer();
            }
        }

        /**
         * Copies the task info so the success flag and buffer set here stay on this delivery
         * alone. On failure the buffer is null. Nothing is sent if no listener was given.
         */
        protected void deliverResult(final ExportResult exportResult) {
            final BeautifierTaskInfo beautifierTaskInfo = new BeautifierTaskInfo(this.taskInfo);
            beautifierTaskInfo.setSuccess(exportResult.success);
            beautifierTaskInfo.setResultBuffer(exportResult.buffer);
            final BeautifierListener listener = this.listener;
            if (listener != null) {
                listener.onTaskInfo(beautifierTaskInfo);
            }
        }

        /**
         * Sets the sample flag on the accessory object itself and returns the same instance, so
         * the setter calls around it store unchanged references.
         */
        AccessorySet.Accessory scaleAccessory(final AccessorySet.Accessory accessory) {
            if (accessory == null) {
                return null;
            }
            accessory.fromSample = true;
            return accessory;
        }

        /**
         * Rebuilds the hair-dye mask buffer for the current photo: an empty mask path or missing
         * mask info leaves no buffer. Errors while fetching the mask info are logged and treated
         * as missing. The buffer takes the mask's width and height and is then filled from the
         * mask file.
         */
        private void applyHairDye() {
            final String b = ImagePathResolver.getHairDyeMaskPath();
            if (TextUtils.isEmpty(b)) {
                return;
            }
            if (this.hairDyeBuffer != null) {
                this.hairDyeBuffer.release();
                this.hairDyeBuffer = null;
            }
            final long currentImageId = StatusManager.getInstance().getImageId();
            ViewEngine.BufferInfo b2 = null;
            try {
                b2 = ViewEngine.getInstance().getHairDyeMask(currentImageId);
            }
            catch (Throwable t) {
                Log.e("SampleImageExportTask", "getHairDyeMask", t);
            }
            if (b2 == null || b2.size == null || b2.data == null) {
                return;
            }
            this.hairDyeBuffer = new ImageEditRequest();
            this.hairDyeBuffer.createBuffer(b2.size.width, b2.size.height, 4L);
            this.hairDyeBuffer.getImageBuffer().loadFromFile(b);
        }

        /**
         * The mask is cleared in the native engine before the buffer is released, then the field
         * is nulled so the next applyHairDye starts clean.
         */
        private void releaseHairDyeBuffer() {
            if (this.hairDyeBuffer != null) {
                BeautifierManager.venusHelper.clearHairDyeMask(this.hairDyeBuffer.getImageBuffer());
                this.hairDyeBuffer.release();
                this.hairDyeBuffer = null;
            }
        }
    }

    /**
     * Gives runTask and onResult access to a task's makeup-only and accessory buffers without
     * knowing whether they are manager fields or task fields.
     */
    interface BufferPair
    {
        ImageEditRequest getVenusBuffer();

        ImageEditRequest getAccessoryBuffer();
    }

    /**
     * Renders the current photo at full size. Face data from the preview-size srcBuffer are scaled
     * to the full image, the makeup and accessories are rendered into task-owned buffers, and the
     * manager's preview buffers are released along the way. Errors are kept for onResult to
     * report.
     */
    private class BeautifierExportTask extends AbstractBeautifierTask
    {
        private Throwable error;
        private ImageEditRequest sourceBuffer;
        private ImageEditRequest venusBuffer;
        private ImageEditRequest accessoryBuffer;
        private final BeautifierTaskInfo exportInfo;

        BeautifierExportTask(final BeautifierTaskInfo beautifierTaskInfo) {
            super(beautifierTaskInfo);
            this.exportInfo = beautifierTaskInfo;
        }

        /**
         * Scales each edge by the full-size to preview ratio and truncates toward zero; with a
         * preview width of 1000 and a full width of 2500 (scale 2.5), a left of 33 becomes 82. It
         * reads the manager's srcBuffer, so it has to run before releaseBuffers nulls that field.
         */
        private void scaleFaceRect(final FaceRect rect) {
            final long srcWidth = BeautifierManager.this.srcBuffer.getWidth();
            final long srcHeight = BeautifierManager.this.srcBuffer.getHeight();
            final long dstWidth = this.sourceBuffer.getWidth();
            final long dstHeight = this.sourceBuffer.getHeight();
            final float scaleX = (float) dstWidth / srcWidth;
            final float scaleY = (float) dstHeight / srcHeight;
            rect.setLeft((int) (rect.getLeft() * scaleX));
            rect.setTop((int) (rect.getTop() * scaleY));
            rect.setRight((int) (rect.getRight() * scaleX));
            rect.setBottom((int) (rect.getBottom() * scaleY));
        }

        /**
         * Scales every facial feature in place with the same ratios as scaleFaceRect and passes
         * each back to the data object. It also reads srcBuffer and so must run before the preview
         * buffers are released.
         */
        private void scaleAlignData(final FaceAlignData data) {
            final long srcWidth = BeautifierManager.this.srcBuffer.getWidth();
            final long srcHeight = BeautifierManager.this.srcBuffer.getHeight();
            final long dstWidth = this.sourceBuffer.getWidth();
            final long dstHeight = this.sourceBuffer.getHeight();
            final float scaleX = (float) dstWidth / srcWidth;
            final float scaleY = (float) dstHeight / srcHeight;
            data.setFeature(this.scale(data.getLeftEyebrow(), scaleX, scaleY));
            data.setRightFeature(this.scale(data.getRightEyebrow(), scaleX, scaleY));
            data.setFeature(this.scale(data.getNose(), scaleX, scaleY));
            data.setFeature(this.scale(data.getMouth(), scaleX, scaleY));
            data.setFeature(this.scale(data.getLeftCheek(), scaleX, scaleY));
            data.setRightFeature(this.scale(data.getRightCheek(), scaleX, scaleY));
            data.setFeature(this.scale(data.getChin(), scaleX, scaleY));
            data.setFeature(this.scale(data.getLeftEar(), scaleX, scaleY));
            data.setRightFeature(this.scale(data.getRightEar(), scaleX, scaleY));
            data.setFeature(this.scale(data.getLeftEye(), scaleX, scaleY));
            data.setRightFeature(this.scale(data.getRightEye(), scaleX, scaleY));
            data.setFeature(this.scale(data.getForehead(), scaleX, scaleY));
        }

        /**
         * Like the other scale overloads except the FeatureLine one, this changes the passed
         * object in place and returns the same instance.
         */
        private FeatureOutline scale(final FeatureOutline outline, final float scaleX, final float scaleY) {
            outline.getCenter().setX(outline.getCenter().getX() * scaleX);
            outline.getCenter().setY(outline.getCenter().getY() * scaleY);
            outline.getLeft().setX(outline.getLeft().getX() * scaleX);
            outline.getLeft().setY(outline.getLeft().getY() * scaleY);
            outline.getTop().setX(outline.getTop().getX() * scaleX);
            outline.getTop().setY(outline.getTop().getY() * scaleY);
            outline.getRight().setX(outline.getRight().getX() * scaleX);
            outline.getRight().setY(outline.getRight().getY() * scaleY);
            outline.getBottom().setX(outline.getBottom().getX() * scaleX);
            outline.getBottom().setY(outline.getBottom().getY() * scaleY);
            return outline;
        }

        private FeatureContour scale(final FeatureContour contour, final float scaleX, final float scaleY) {
            contour.getTop().setX(contour.getTop().getX() * scaleX);
            contour.getTop().setY(contour.getTop().getY() * scaleY);
            contour.getBottom().setX(contour.getBottom().getX() * scaleX);
            contour.getBottom().setY(contour.getBottom().getY() * scaleY);
            contour.getLeft().setX(contour.getLeft().getX() * scaleX);
            contour.getLeft().setY(contour.getLeft().getY() * scaleY);
            contour.getRight().setX(contour.getRight().getX() * scaleX);
            contour.getRight().setY(contour.getRight().getY() * scaleY);
            contour.getCenter().setX(contour.getCenter().getX() * scaleX);
            contour.getCenter().setY(contour.getCenter().getY() * scaleY);
            return contour;
        }

        private FaceContour scale(final FaceContour contour, final float scaleX, final float scaleY) {
            contour.getLeftTop().setX(contour.getLeftTop().getX() * scaleX);
            contour.getLeftTop().setY(contour.getLeftTop().getY() * scaleY);
            contour.getLeftLower().setX(contour.getLeftLower().getX() * scaleX);
            contour.getLeftLower().setY(contour.getLeftLower().getY() * scaleY);
            contour.getLeftUpper().setX(contour.getLeftUpper().getX() * scaleX);
            contour.getLeftUpper().setY(contour.getLeftUpper().getY() * scaleY);
            contour.getChin().setX(contour.getChin().getX() * scaleX);
            contour.getChin().setY(contour.getChin().getY() * scaleY);
            contour.getChinRight().setX(contour.getChinRight().getX() * scaleX);
            contour.getChinRight().setY(contour.getChinRight().getY() * scaleY);
            contour.getRightBottom().setX(contour.getRightBottom().getX() * scaleX);
            contour.getRightBottom().setY(contour.getRightBottom().getY() * scaleY);
            contour.getRightLower().setX(contour.getRightLower().getX() * scaleX);
            contour.getRightLower().setY(contour.getRightLower().getY() * scaleY);
            contour.getLeftMiddle().setX(contour.getLeftMiddle().getX() * scaleX);
            contour.getLeftMiddle().setY(contour.getLeftMiddle().getY() * scaleY);
            contour.getLeftBottom().setX(contour.getLeftBottom().getX() * scaleX);
            contour.getLeftBottom().setY(contour.getLeftBottom().getY() * scaleY);
            contour.getChinLeft().setX(contour.getChinLeft().getX() * scaleX);
            contour.getChinLeft().setY(contour.getChinLeft().getY() * scaleY);
            contour.getForeheadLeft().setX(contour.getForeheadLeft().getX() * scaleX);
            contour.getForeheadLeft().setY(contour.getForeheadLeft().getY() * scaleY);
            contour.getForeheadCenter().setX(contour.getForeheadCenter().getX() * scaleX);
            contour.getForeheadCenter().setY(contour.getForeheadCenter().getY() * scaleY);
            contour.getForeheadRight().setX(contour.getForeheadRight().getX() * scaleX);
            contour.getForeheadRight().setY(contour.getForeheadRight().getY() * scaleY);
            contour.getRightTop().setX(contour.getRightTop().getX() * scaleX);
            contour.getRightTop().setY(contour.getRightTop().getY() * scaleY);
            contour.getRightUpper().setX(contour.getRightUpper().getX() * scaleX);
            contour.getRightUpper().setY(contour.getRightUpper().getY() * scaleY);
            contour.getRightMiddle().setX(contour.getRightMiddle().getX() * scaleX);
            contour.getRightMiddle().setY(contour.getRightMiddle().getY() * scaleY);
            return contour;
        }

        private FeatureSegment scale(final FeatureSegment segment, final float scaleX, final float scaleY) {
            segment.getStart().setX(segment.getStart().getX() * scaleX);
            segment.getStart().setY(segment.getStart().getY() * scaleY);
            segment.getEnd().setX(segment.getEnd().getX() * scaleX);
            segment.getEnd().setY(segment.getEnd().getY() * scaleY);
            return segment;
        }

        private FeaturePoint scale(final FeaturePoint point, final float scaleX, final float scaleY) {
            point.getPosition().setX(point.getPosition().getX() * scaleX);
            point.getPosition().setY(point.getPosition().getY() * scaleY);
            return point;
        }

        /**
         * Unlike the other overloads, this one builds and returns a new line, leaving the argument
         * unchanged.
         */
        private FeatureLine scale(final FeatureLine line, final float scaleX, final float scaleY) {
            final FeatureLine scaled = new FeatureLine();
            scaled.getStart().setX(line.getStart().getX() * scaleX);
            scaled.getStart().setY(line.getStart().getY() * scaleY);
            scaled.getEnd().setX(line.getEnd().getX() * scaleX);
            scaled.getEnd().setY(line.getEnd().getY() * scaleY);
            return scaled;
        }

        private LipShape scale(final LipShape shape, final float scaleX, final float scaleY) {
            shape.getLeft().setX(shape.getLeft().getX() * scaleX);
            shape.getLeft().setY(shape.getLeft().getY() * scaleY);
            shape.getRight().setX(shape.getRight().getX() * scaleX);
            shape.getRight().setY(shape.getRight().getY() * scaleY);
            shape.getTop().setX(shape.getTop().getX() * scaleX);
            shape.getTop().setY(shape.getTop().getY() * scaleY);
            shape.getBottom().setX(shape.getBottom().getX() * scaleX);
            shape.getBottom().setY(shape.getBottom().getY() * scaleY);
            return shape;
        }

        private FeatureArc scale(final FeatureArc arc, final float scaleX, final float scaleY) {
            arc.getCenter().setX(arc.getCenter().getX() * scaleX);
            arc.getCenter().setY(arc.getCenter().getY() * scaleY);
            arc.getLeft().setX(arc.getLeft().getX() * scaleX);
            arc.getLeft().setY(arc.getLeft().getY() * scaleY);
            arc.getRight().setX(arc.getRight().getX() * scaleX);
            arc.getRight().setY(arc.getRight().getY() * scaleY);
            return arc;
        }

        /**
         * Returns null for a null input, so settings without face points on a side pass through
         * unchanged.
         */
        private FacePoints scale(final FacePoints points, final float scaleX, final float scaleY) {
            if (points == null) {
                return null;
            }
            points.getTopLeft().setX(points.getTopLeft().getX() * scaleX);
            points.getTopLeft().setY(points.getTopLeft().getY() * scaleY);
            points.getTopRight().setX(points.getTopRight().getX() * scaleX);
            points.getTopRight().setY(points.getTopRight().getY() * scaleY);
            points.getMiddleLeft().setX(points.getMiddleLeft().getX() * scaleX);
            points.getMiddleLeft().setY(points.getMiddleLeft().getY() * scaleY);
            points.getMiddleRight().setX(points.getMiddleRight().getX() * scaleX);
            points.getMiddleRight().setY(points.getMiddleRight().getY() * scaleY);
            points.getBottomLeft().setX(points.getBottomLeft().getX() * scaleX);
            points.getBottomLeft().setY(points.getBottomLeft().getY() * scaleY);
            points.getBottomRight().setX(points.getBottomRight().getX() * scaleX);
            points.getBottomRight().setY(points.getBottomRight().getY() * scaleY);
            return points;
        }

        /**
         * Prefers the image file recorded in the photo's state on disk. When no such file exists,
         * id -20 is read from the view engine's original buffer and every other id from its cached
         * buffer.
         */
        private ImageEditRequest loadBuffer(final long id) {
            final ImageStateInfo info = StatusManager.getInstance().getImageState(id).getStateInfo();
            String path = "";
            if (info != null) {
                path = StatusManager.getStateImageDir() + "/" + info.getFileName();
            }
            final File file = new File(path);
            if (file.exists() && file.isFile()) {
                return ImageBufferLoader.load(path, false);
            }
            if (id == -20L) {
                return ViewEngine.getInstance().getOriginalBuffer(id);
            }
            return ViewEngine.getInstance().getCachedBuffer(id);
        }

        /**
         * Ensures a preview srcBuffer, loads the full-size image into sourceBuffer, scales face
         * rect, alignment, face points, brush size, lip trace ratio and lip shapes by the size
         * ratio, then renders makeup into venusBuffer and accessories into accessoryBuffer at that
         * ratio. The preview buffers in the manager are released during the export, so the next
         * preview apply reloads its source. Early failures reset isApplying themselves because
         * they return before the common reset below.
         */
        @Override
        boolean apply(final EditItem editItem) {
            boolean result = false;
            try {
                try {
                    PreferenceHelper.markExportStarted();
                    synchronized (BeautifierManager.this) {
                        BeautifierManager.this.isApplying = true;
                    }
                    // A preview source is needed even for export, since the stored face data are
                    // in its coordinates and its size is the denominator of the scale.
                    if (BeautifierManager.this.srcBuffer == null) {
                        final ImageEditRequest loaded = this.loadSourceBuffer();
                        synchronized (BeautifierManager.this) {
                            if (loaded != null) {
                                BeautifierManager.this.srcBuffer = loaded;
                            }
                        }
                    }
                    if (BeautifierManager.this.srcBuffer == null) {
                        synchronized (BeautifierManager.this) {
                            BeautifierManager.this.isApplying = false;
                            return false;
                        }
                    }
                    if (this.sourceBuffer != null) {
                        this.sourceBuffer.release();
                        this.sourceBuffer = null;
                    }
                    // The full-size image is copied into a task-owned buffer and the loaded one is
                    // recycled right away, so only one full-size copy of the source stays alive.
                    final ImageEditRequest fullBuffer = this.loadBuffer(StatusManager.getInstance().getImageId());
                    if (fullBuffer == null) {
                        synchronized (BeautifierManager.this) {
                            BeautifierManager.this.isApplying = false;
                            return false;
                        }
                    }
                    synchronized (BeautifierManager.this) {
                        this.sourceBuffer = new ImageEditRequest();
                        this.sourceBuffer.createBufferFromImageBuffer(fullBuffer);
                    }
                    fullBuffer.recycle();
                    final ImageBuffer sourceImage = this.sourceBuffer.getImageBuffer();
                    final long srcWidth = BeautifierManager.this.srcBuffer.getWidth();
                    final long srcHeight = BeautifierManager.this.srcBuffer.getHeight();
                    final long dstWidth = this.sourceBuffer.getWidth();
                    final long dstHeight = this.sourceBuffer.getHeight();
                    // For a 1000×750 preview and a 4000×3000 full image, both factors are 4.0, so
                    // a face point at (250, 300) ends at (1000, 1200).
                    final float scaleX = (float) dstWidth / srcWidth;
                    final float scaleY = (float) dstHeight / srcHeight;
                    final MakeupSetting setting = editItem.setting;
                    final FaceAlignData alignData = new FaceAlignData(setting.getAlignData());
                    this.scaleAlignData(alignData);
                    final FaceRect faceRect = new FaceRect(setting.getFaceRect());
                    this.scaleFaceRect(faceRect);
                    final FacePoints leftPoints = this.scale(setting.getLeftFacePoints(), scaleX, scaleY);
                    final FacePoints rightPoints = this.scale(setting.getRightFacePoints(), scaleX, scaleY);
                    setting.setFaceData(faceRect, alignData, leftPoints, rightPoints);
                    // The brush size is scaled by the horizontal factor alone; with scaleX 4.0 a
                    // size of 20 becomes 80, truncated to an int.
                    if (setting.hasBrushEffect()) {
                        final int brushType = setting.getBrushType();
                        final float brushStrength = setting.getBrushStrength();
                        final int brushSize = setting.getBrushSize();
                        final BrushColor brushColor = setting.getBrushColor();
                        final BrushPoint brushStart = setting.getBrushStart();
                        final BrushPoint brushEnd = setting.getBrushEnd();
                        setting.setBrush(brushType, brushStrength, (int) (brushSize * scaleX), brushColor, brushStart, brushEnd);
                    }
                    // The lip trace is updated first, then its ratio is scaled by scaleX, so a
                    // ratio of 1.5 becomes 6.0 at scale 4.0.
                    if (setting.hasLipTrace()) {
                        final LipTraceRatio ratio = new LipTraceRatio();
                        setting.updateLipTrace();
                        setting.getLipTraceRatio(ratio);
                        ratio.setValue(ratio.getValue() * scaleX);
                        setting.setLipTraceRatio(ratio);
                    }
                    if (setting.hasLipShape()) {
                        final LipShape upper = new LipShape();
                        final LipShape lower = new LipShape();
                        setting.getLipShapes(upper, lower);
                        final LipShape scaledUpper = this.scale(upper, scaleX, scaleY);
                        final LipShape scaledLower = this.scale(lower, scaleX, scaleY);
                        setting.setLipShapes(scaledUpper, scaledLower);
                    }
                    // The makeup cache is cleared before and after the full-size call, so cache
                    // state from preview applies and from this export is not carried across.
                    BeautifierManager.venusHelper.clearMakeupCache();
                    if (setting.hasHairEffect()) {
                        // The hair-dye size is switched to the full image for this render and
                        // reset after accessories are drawn; the reset's errors are ignored.
                        VenusHelper.getInstance().setHairDyeSize((int) dstWidth, (int) dstHeight);
                    }
                    synchronized (BeautifierManager.this) {
                        // Preview buffers are released only here, after all scaling that reads
                        // srcBuffer's size has finished.
                        BeautifierManager.this.releaseBuffers();
                        if (this.venusBuffer != null) {
                            this.venusBuffer.release();
                        }
                        MemoryDumper.dump();
                        this.venusBuffer = new ImageEditRequest();
                        this.venusBuffer.createBufferFromImageBuffer(this.sourceBuffer);
                    }
                    final ImageBuffer venusImage = this.venusBuffer.getImageBuffer();
                    this.resetProgress();
                    result = BeautifierManager.venusHelper.getMakeupImage(sourceImage, venusImage, setting);
                    this.stopProgressPoll();
                    BeautifierManager.venusHelper.clearMakeupCache();
                    venusImage.release();
                    // The full-size source is recycled as soon as the makeup call returns, before
                    // the accessory copy is made, which keeps fewer full-size buffers alive at
                    // once.
                    if (this.sourceBuffer != null) {
                        this.sourceBuffer.recycle();
                        this.sourceBuffer = null;
                    }
                    synchronized (BeautifierManager.this) {
                        if (this.accessoryBuffer != null) {
                            this.accessoryBuffer.release();
                        }
                        this.accessoryBuffer = new ImageEditRequest();
                        this.accessoryBuffer.createBufferFromImageBuffer(this.venusBuffer);
                    }
                    // After the accessory copy exists the makeup-only buffer is dropped, so this
                    // task's buffer pair then returns null for its makeup buffer.
                    if (this.venusBuffer != null) {
                        this.venusBuffer.recycle();
                        this.venusBuffer = null;
                    }
                    // Accessories are drawn at the export ratio, which also scales their slider
                    // values through drawAccessory.
                    this.renderBuffers(this.accessoryBuffer, editItem, scaleX);
                    if (setting.hasHairEffect()) {
                        VenusHelper.getInstance().resetHairDyeSize().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxErrors.IGNORE);
                    }
                }
                catch (OutOfMemoryError e) {
                    this.error = e;
                    result = false;
                }
                catch (Throwable t) {
                    if (this.exportInfo.reportsErrors()) {
                        this.error = t;
                        result = false;
                    }
                }
            }
            finally {
                this.stopProgressPoll();
                this.disposeProgress();
            }
            synchronized (BeautifierManager.this) {
                BeautifierManager.this.isApplying = false;
            }
            MemoryDumper.dump();
            PreferenceHelper.markExportFinished();
            return result;
        }

        /**
         * A recorded error is logged and shown as a low-memory dialog. Task-owned buffers are then
         * recycled; the result buffer attached in runTask is a separate copy and is kept.
         */
        @Override
        protected void onResult(final Boolean b) {
            final Throwable error = this.error;
            if (error != null) {
                Log.e("BeautifierManager", "BeautifierExportTask", error);
                this.showLowMemoryDialog();
            }
            this.releaseResultBuffers();
            super.onResult(b);
        }

        /**
         * The dialog appears only if the edit view activity is available; otherwise the error is
         * only logged.
         */
        private void showLowMemoryDialog() {
            final Activity activity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
            if (activity != null) {
                new AlertDialog.Builder(activity).setNoTitle().setPositiveButton(R.string.dialog_Ok, null).setMessage(R.string.memory_low_cannot_apply).show();
            }
        }

        /**
         * The pair reads the task's own fields, not the manager's, so preview buffers are not
         * reported as export results.
         */
        @Override
        BufferPair createBufferPair() {
            return new BufferPair() {
                @Override
                public ImageEditRequest getVenusBuffer() {
                    return BeautifierExportTask.this.venusBuffer;
                }

                @Override
                public ImageEditRequest getAccessoryBuffer() {
                    return BeautifierExportTask.this.accessoryBuffer;
                }
            };
        }

        /**
         * Recycles whichever of the three task buffers are still held; the makeup-only and source
         * buffers have normally been nulled already on success.
         */
        private void releaseResultBuffers() {
            for (final ImageEditRequest buffer : Arrays.asList(this.sourceBuffer, this.venusBuffer, this.accessoryBuffer)) {
                if (buffer != null) {
                    buffer.recycle();
                }
            }
        }
    }

    /**
     * Only releases the manager's buffers; running on the executor orders the release after tasks
     * already queued.
     */
    private final class LoadImageTask extends AsyncTask<Long, Void, Void>
    {
        @Override
        protected Void doInBackground(final Long... array) {
            BeautifierManager.this.releaseBuffers();
            return null;
        }
    }

    /**
     * Records the new id and releases the cached buffers so the next apply reloads its source from
     * the new photo. When the previous photo or the new one is a special image, the face and
     * makeup caches are cleared as well.
     */
    private final class ImageSwitchTask extends AsyncTask<Long, Void, Void>
    {
        @Override
        protected Void doInBackground(final Long... array) {
            final long previousImageId = BeautifierManager.this.imageId;
            BeautifierManager.this.imageId = array[0];
            if (ImageDbHelper.isSpecialImage(previousImageId) || ViewEngine.ImageIds.isSpecial(BeautifierManager.this.imageId)) {
                VenusHelper.clearFaceCache();
                BeautifierManager.venusHelper.clearMakeupCache();
            }
            BeautifierManager.this.releaseBuffers();
            return null;
        }
    }

    /**
     * Runs after the switch task and sets the same id again. It clears the face cache when the new
     * id counts as special by either the image database check or the view engine check.
     */
    private final class PreloadImageTask extends AsyncTask<Long, Void, Void>
    {
        @Override
        protected Void doInBackground(final Long... array) {
            BeautifierManager.this.imageId = array[0];
            if (ImageDbHelper.isSpecialImage(BeautifierManager.this.imageId) || ViewEngine.ImageIds.isSpecial(BeautifierManager.this.imageId)) {
                VenusHelper.clearFaceCache();
            }
            return null;
        }
    }

    /**
     * Shared flow for apply and export: the background step runs apply under catch-all handling
     * and attaches a result buffer. The result step updates the view engine if asked and notifies
     * listeners.
     */
    private abstract class AbstractBeautifierTask extends ProgressAsyncTask<Boolean> {
        private final Throwable creationTrace;

        @Override
        protected Boolean doInBackground(final EditItem... varargin) {
            return this.runTask(varargin);
        }

        @Override
        protected void onPostExecute(final Boolean b) {
            this.onResult(b);
        }

        /**
         * Keeps a stack trace taken at construction and logs it again in onResult, so debug logs
         * show where each task was created.
         */
        AbstractBeautifierTask(final BeautifierTaskInfo beautifierTaskInfo) {
            super(beautifierTaskInfo, BeautifierManager.this.progressThread);
            final String s = "AbstractBeautifierTask<init>=" + this;
            this.creationTrace = new NotAnError();
            Log.debug("BeautifierManager_#141656", s, this.creationTrace);
        }

        /**
         * Prefers the current state's temp image file; without one, the view engine renders the
         * photo at scale 1.0 with its develop setting. The result is null if both fail, and
         * callers treat that as a failed apply.
         */
        ImageEditRequest loadSourceBuffer() {
            final long currentImageId = StatusManager.getInstance().getImageId();
            final ImageStateData d6 = EditorFacade.statusManager.getCurrentImageState();
            ImageEditRequest loadTempBuffer;
            if (d6 != null && d6.getTempImage() != null && d6.getTempImage().getFileName() != null) {
                loadTempBuffer = ImageBufferLoader.load(StatusManager.getTempImageDir() + "/" + d6.getTempImage().getFileName(), false);
            } else {
                loadTempBuffer = null;
            }
            if (loadTempBuffer == null) {
                final DevelopSetting setting = DevelopSettingProvider.getInstance().getSetting(Long.valueOf(currentImageId), Boolean.valueOf(true));
                loadTempBuffer = ViewEngine.getInstance().getBuffer(currentImageId, 1.0, setting, null);
            }
            final Object beautyMode = StatusManager.getInstance().getBeautyMode();
            Log.debug("BeautifierManager", "BeautifierManager BeautifierTask doInbackground imageID = " + currentImageId + ", BeautyMode = " + ((beautyMode == null) ? "null" : beautyMode) + ", buffer wrapper is null = " + (loadTempBuffer == null));
            return loadTempBuffer;
        }

        /**
         * Returns the buffer held in the current image state's accessory state, or null when there
         * is none.
         */
        ImageEditRequest loadAccessoryBuffer() {
            return EditorFacade.statusManager.getCurrentImageState().getAccessoryState() != null
                    ? EditorFacade.statusManager.getCurrentImageState().getAccessoryState().getBuffer()
                    : null;
        }

        /**
         * Any error from apply is logged and counted as failure. Polling and the progress stream
         * are ended in finally, and the result buffer is attached even after a failure, from
         * whatever buffers the pair then returns.
         */
        protected final Boolean runTask(final EditItem... array) {
            final TraceHelper.TraceSection begin = TraceHelper.begin("BeautifierManager", "AbstractBeautifierTask::doInBackground");
            final TraceHelper.TraceSection begin2 = TraceHelper.begin("BeautifierManager", "AbstractBeautifierTask::apply");
            boolean apply = false;
            try {
                try {
                    apply = this.apply(array[0]);
                }
                catch (Throwable t) {
                    Log.warn("BeautifierManager", "Venus failed to apply effect", t);
                }
            }
            finally {
                this.stopProgressPoll();
                this.disposeProgress();
            }
            begin2.close();
            final TraceHelper.TraceSection begin3 = TraceHelper.begin("BeautifierManager", "AbstractBeautifierTask::prepareTaskInfoResultBuffer");
            attachResultBuffer(this.taskInfo, this.createBufferPair());
            begin3.close();
            begin.close();
            return apply;
        }

        /**
         * The view engine is updated only when the task info asks for it and no task is inside
         * apply. In that case it prefers the accessory buffer. Success and notification happen
         * under the manager's lock, so listeners see the buffers and flag together.
         */
        protected void onResult(final Boolean b) {
            Log.debug("BeautifierManager_#141656", "AbstractBeautifierTask#onPostExecute=" + this + ", success=" + b, this.creationTrace);
            synchronized (BeautifierManager.this) {
                if (!BeautifierManager.this.isApplying && this.taskInfo.updatesViewEngine()) {
                    BeautifierManager.this.setViewEngineSource(true, this.createBufferPair());
                }
                this.taskInfo.setSuccess(b.booleanValue());
                BeautifierManager.this.notifyListeners(this.taskInfo);
            }
        }

        abstract boolean apply(final EditItem p0);

        abstract BufferPair createBufferPair();
    }

    /**
     * Carries a sample export's outcome; success starts false and buffer stays null unless the
     * render succeeded.
     */
    private static final class ExportResult
    {
        boolean success;
        ImageEditRequest buffer;
    }

    /**
     * Draws the watermark over the full bitmap area.
     */
    private static final class WatermarkDrawer implements BitmapDrawer
    {
        @Override
        public void draw(final Bitmap bitmap) {
            WatermarkToolbar.Watermark.draw(new Canvas(bitmap), new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    private interface BitmapDrawer {
        void draw(final Bitmap p0);
    }

    public interface BeautifierListener extends ListenerRegistry.Listener {
        void onTaskInfo(final BeautifierTaskInfo p0);
    }

    /**
     * The holder class is initialised on first access, so the JVM builds the singleton once, on
     * the first getInstance call.
     */
    private static class LazyHolder {
        private static final BeautifierManager BEAUTIFIER_MANAGER;

        static {
            BEAUTIFIER_MANAGER = new BeautifierManager();
        }
    }

    /**
     * Adds progress reporting to an AsyncTask: a handler on the shared progress thread polls the
     * native progress every 100 ms during a render, and accessory drawing reports the last steps
     * up to 100.
     */
    private abstract static class ProgressAsyncTask<RESULT> extends AsyncTask<EditItem, Void, RESULT>
    {
        /**
         * Replays only the latest value and is serialised, so emissions from the polling thread
         * and the executor thread can mix; values sent after completion are dropped.
         */
        private final Subject<Integer> progressSubject = ReplaySubject.<Integer>createWithSize(1).toSerialized();
        private final Runnable progressRunnable;
        final BeautifierTaskInfo taskInfo;
        private final Handler handler;

        /**
         * 0 is emitted at construction, so a subscriber sees a starting value before any render
         * begins.
         */
        ProgressAsyncTask(final BeautifierTaskInfo taskInfo, final HandlerThread thread) {
            this.progressRunnable = this::reportProgress;
            this.taskInfo = taskInfo;
            this.progressSubject.onNext(0);
            this.handler = new Handler(thread.getLooper());
        }

        /**
         * Reschedules itself after each report until the stream completes, so it stops once
         * disposeProgress has run or stopProgressPoll removes it.
         */
        private void reportProgress() {
            this.emitProgress(BeautifierManager.venusHelper.getMakeupImageProgress());
            if (!this.progressSubject.hasComplete()) {
                this.scheduleProgressPoll();
            }
        }

        final Observable<Integer> progressObservable() {
            return this.progressSubject.hide();
        }

        /**
         * A failed reset of native progress is only logged; polling starts anyway.
         */
        final void resetProgress() {
            if (!BeautifierManager.venusHelper.resetGetMakeupImageProgress()) {
                Log.e("BeautifierManager", "ResetGetMakeupImageProgress failed.");
            }
            this.scheduleProgressPoll();
        }

        private void scheduleProgressPoll() {
            this.handler.postDelayed(this.progressRunnable, 100L);
        }

        final void stopProgressPoll() {
            this.handler.removeCallbacks(this.progressRunnable);
        }

        // Venus progress fills the first 94%; accessory rendering reports the rest
        private void emitProgress(final int n) {
            // A native value of 50 is reported as 47 and 100 as 94, leaving 94 to 100 for
            // accessory drawing.
            this.progressSubject.onNext((int)(n * 94.0f / 100.0f));
        }

        final void disposeProgress() {
            this.progressSubject.onComplete();
        }

        /**
         * Completes the progress stream even when drawing throws; after a successful draw 100 is
         * emitted first.
         */
        final void renderBuffers(final ImageEditRequest imageEditRequest, final EditItem editItem, final float n) {
            try {
                this.drawBuffers(imageEditRequest, editItem, n);
                this.progressSubject.onNext(100);
            }
            finally {
                this.disposeProgress();
            }
        }

        /**
         * Prepares or clears each accessory type in the helper, stepping progress from 94 to 99.
         * It then draws the enabled accessories and watermark onto a bitmap copy of the buffer and
         * replaces the buffer's contents with that bitmap. With nothing to draw, the buffer is
         * left untouched.
         */
        private void drawBuffers(final ImageEditRequest imageEditRequest, final EditItem editItem, final float n) {
            this.progressSubject.onNext(94);
            final AccessorySet.Accessory eyewear = editItem.accessories.getEyewear();
            if (eyewear != null && eyewear.enabled) {
                final FaceRect c = editItem.setting.getFaceRect();
                final FaceAlignData d = editItem.setting.getAlignData();
                VenusHelper.getInstance().prepareEyewear(eyewear, c, d);
                editItem.accessories.setEyewear(eyewear);
            }
            else {
                VenusHelper.getInstance().clearEyewear();
            }
            this.progressSubject.onNext(95);
            final AccessorySet.Accessory hairBand = editItem.accessories.getHairBand();
            if (hairBand != null && hairBand.enabled) {
                final FaceRect c2 = editItem.setting.getFaceRect();
                final FaceAlignData d2 = editItem.setting.getAlignData();
                VenusHelper.getInstance().prepareHairBand(hairBand, c2, d2);
                editItem.accessories.setHairBand(hairBand);
            }
            else {
                VenusHelper.getInstance().clearHairBand();
            }
            this.progressSubject.onNext(96);
            final AccessorySet.Accessory hat = editItem.accessories.getHat();
            if (hat != null && hat.enabled) {
                final FaceRect c4 = editItem.setting.getFaceRect();
                final FaceAlignData d3 = editItem.setting.getAlignData();
                VenusHelper.getInstance().prepareHat(hat, c4, d3);
                editItem.accessories.setHat(hat);
            }
            else {
                VenusHelper.getInstance().clearHat();
            }
            this.progressSubject.onNext(97);
            final AccessorySet.Accessory leftEarring = editItem.accessories.getLeftEarring();
            final AccessorySet.Accessory rightEarring = editItem.accessories.getRightEarring();
            // Earrings are prepared only when both sides exist and at least one is enabled;
            // otherwise both sides are cleared.
            if (leftEarring != null && rightEarring != null && (leftEarring.enabled || rightEarring.enabled)) {
                final FaceRect c5 = editItem.setting.getFaceRect();
                final FaceAlignData d5 = editItem.setting.getAlignData();
                VenusHelper.getInstance().prepareEarrings(leftEarring, rightEarring, c5, d5);
                editItem.accessories.setLeftEarring(leftEarring);
                editItem.accessories.setRightEarring(rightEarring);
            }
            else {
                VenusHelper.getInstance().clearLeftEarring();
                VenusHelper.getInstance().clearRightEarring();
            }
            this.progressSubject.onNext(98);
            final AccessorySet.Accessory necklace = editItem.accessories.getNecklace();
            if (necklace != null && necklace.enabled) {
                final FaceRect c6 = editItem.setting.getFaceRect();
                final FaceAlignData d6 = editItem.setting.getAlignData();
                VenusHelper.getInstance().prepareNecklace(necklace, c6, d6);
                editItem.accessories.setNecklace(necklace);
            }
            else {
                VenusHelper.getInstance().clearNecklace();
            }
            this.progressSubject.onNext(99);
            final List<BitmapDrawer> buildDrawers = this.buildDrawers(editItem, n);
            if (buildDrawers.isEmpty()) {
                return;
            }
            final Bitmap bitmap = Bitmaps.createBitmap((int)imageEditRequest.getWidth(), (int)imageEditRequest.getHeight(), Bitmap.Config.ARGB_8888);
            imageEditRequest.copyToBitmap(bitmap);
            for (final BitmapDrawer bitmapDrawer : buildDrawers) {
                bitmapDrawer.draw(bitmap);
            }
            // The buffer is released and rebuilt from the drawn bitmap, so its contents now
            // include the accessories; the bitmap is recycled afterwards.
            synchronized (this) {
                imageEditRequest.release();
                imageEditRequest.createBufferFromBitmap(bitmap);
            }
            bitmap.recycle();
        }

        /**
         * Accessory drawers are added only when the set has accessories, in the order hat,
         * eyewear, hair band, earrings, necklace, so later ones paint over earlier ones. The
         * watermark is checked separately and, when enabled, is added last, over everything.
         */
        final List<BitmapDrawer> buildDrawers(final EditItem editItem, final float n) {
            final List<BitmapDrawer> list = new ArrayList<BitmapDrawer>();
            if (editItem.accessories.hasAccessories()) {
                final AccessorySet.Accessory eyewear = editItem.accessories.getEyewear();
                final AccessorySet.Accessory hairBand = editItem.accessories.getHairBand();
                final AccessorySet.Accessory hat = editItem.accessories.getHat();
                final AccessorySet.Accessory leftEarring = editItem.accessories.getLeftEarring();
                final AccessorySet.Accessory rightEarring = editItem.accessories.getRightEarring();
                final AccessorySet.Accessory necklace = editItem.accessories.getNecklace();
                SingleAccessoryDrawTask singleAccessoryDrawTask;
                if (AccessorySet.isUsable(eyewear)) {
                    singleAccessoryDrawTask = new SingleAccessoryDrawTask(eyewear, n, VenusHelper.getInstance().getEyewearBitmap());
                }
                else {
                    singleAccessoryDrawTask = null;
                }
                SingleAccessoryDrawTask singleAccessoryDrawTask2;
                if (AccessorySet.isUsable(hairBand)) {
                    singleAccessoryDrawTask2 = new SingleAccessoryDrawTask(hairBand, n, VenusHelper.getInstance().getHairBandBitmap());
                }
                else {
                    singleAccessoryDrawTask2 = null;
                }
                SingleAccessoryDrawTask singleAccessoryDrawTask3;
                if (AccessorySet.isUsable(hat)) {
                    singleAccessoryDrawTask3 = new SingleAccessoryDrawTask(hat, n, VenusHelper.getInstance().getHatBitmap());
                }
                else {
                    singleAccessoryDrawTask3 = null;
                }
                DualAccessoryDrawTask dualAccessoryDrawTask;
                if (AccessorySet.isUsable(leftEarring) || AccessorySet.isUsable(rightEarring)) {
                    dualAccessoryDrawTask = new DualAccessoryDrawTask(editItem.accessories, n, VenusHelper.getInstance().getLeftEarringBitmap(), VenusHelper.getInstance().getRightEarringBitmap());
                }
                else {
                    dualAccessoryDrawTask = null;
                }
                SingleAccessoryDrawTask singleAccessoryDrawTask4;
                if (AccessorySet.isUsable(necklace)) {
                    singleAccessoryDrawTask4 = new SingleAccessoryDrawTask(necklace, n, VenusHelper.getInstance().getNecklaceBitmap());
                }
                else {
                    singleAccessoryDrawTask4 = null;
                }
                for (final AccessoryDrawTask bitmapDrawer : Arrays.<AccessoryDrawTask>asList(singleAccessoryDrawTask3, singleAccessoryDrawTask, singleAccessoryDrawTask2, dualAccessoryDrawTask, singleAccessoryDrawTask4)) {
                    if (bitmapDrawer != null) {
                        list.add(bitmapDrawer);
                    }
                }
            }
            if (shouldDrawWatermark(this.taskInfo)) {
                list.add(new WatermarkDrawer());
            }
            return list;
        }

        /**
         * The watermark is drawn only if it is neither disabled nor removed, the preference allows
         * it, and the task info marks a final output that permits a watermark.
         */
        private static boolean shouldDrawWatermark(final BeautifierTaskInfo beautifierTaskInfo) {
            return !WatermarkToolbar.Watermark.isDisabled() && beautifierTaskInfo.isFinalOutput() && beautifierTaskInfo.allowsWatermark() && !WatermarkToolbar.Watermark.isRemoved() && PreferenceHelper.isWatermarkEnabled();
        }
    }
}
