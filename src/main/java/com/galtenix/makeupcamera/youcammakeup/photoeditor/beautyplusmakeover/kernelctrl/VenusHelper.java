package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.LipTracePairList;
import com.cyberlink.youcammakeup.jniproxy.LipTraceProgress;
import com.cyberlink.youcammakeup.jniproxy.LipTraceRatio;
import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.BaseVenus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.AccessorySet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.pf.common.utility.hangup.HangUpFilter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.engine.BeautyShapeEngineRequest;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the makeup engine: the state kept between renders (lip trace, hair dye size,
 * eyebrow edit points) and the accessory images prepared for drawing.
 */
public final class VenusHelper {
    private static final BaseVenus VENUS = new BaseVenus();
    private static final VenusHelper INSTANCE = new VenusHelper();

    /**
     * Held around each engine render so only one runs at a time.
     */
    public final Object venusLock = new Object();

    private LipTracePairList lipTracePairs = new LipTracePairList();
    private final LipTraceRatio lipTraceRatio = new LipTraceRatio();
    private final LipTraceProgress lipTraceProgress = new LipTraceProgress();
    private FaceDataUnit.Eyebrow3dEditPoints eyebrow3dEditPoints = new FaceDataUnit.Eyebrow3dEditPoints();
    private int hairDyeWidth;
    private int hairDyeHeight;
    private int wigRefreshCount;
    private Bitmap eyewearBitmap;
    private Bitmap hairBandBitmap;
    private Bitmap hatBitmap;
    private Bitmap leftEarringBitmap;
    private Bitmap rightEarringBitmap;
    private Bitmap necklaceBitmap;
    // The accessories last put on the photo, by kind.
    private final Map<AccessoryDrawingCtrl.AccessoryType, AccessorySet.Accessory> placed = new EnumMap<>(AccessoryDrawingCtrl.AccessoryType.class);

    private VenusHelper() {
    }

    public static VenusHelper getInstance() {
        return INSTANCE;
    }

    public static BaseVenus getVenusProxy() {
        return VENUS;
    }

    // The hair mask as it was before the fine-tune brush changed it; null outside fine tuning.
    private ViewEngine.BufferInfo fineTuneBackup;

    // Keeps the hair mask so that a fine tune can be cancelled.
    public Single<Boolean> prepareFineTune() {
        return Single.fromCallable(() -> {
            synchronized (this) {
                fineTuneBackup = ViewEngine.getInstance().getHairDyeMask(StatusManager.getInstance().getImageId());
            }
            return true;
        });
    }

    // The brushed mask stays; emits whether a fine tune was running.
    public Single<Boolean> applyHairDyeFineTune() {
        return Single.fromCallable(() -> {
            synchronized (this) {
                boolean tuning = fineTuneBackup != null;
                fineTuneBackup = null;
                return tuning;
            }
        });
    }

    // The mask goes back to what it was before the brush; emits whether there was one to restore.
    public Single<Boolean> cancelHairDyeFineTune() {
        return Single.fromCallable(() -> {
            synchronized (this) {
                ViewEngine.BufferInfo backup = fineTuneBackup;
                fineTuneBackup = null;
                if (backup == null) {
                    return false;
                }
                ViewEngine.getInstance().setHairDyeMask(StatusManager.getInstance().getImageId(), backup);
                return true;
            }
        });
    }

    // The session whose face data the engine renders with.
    private static volatile FaceDataUnit.SessionType sessionType = FaceDataUnit.SessionType.GLOBAL;

    public static void setSessionType(FaceDataUnit.SessionType type) {
        sessionType = type;
    }

    // Forgets what the engine kept for the last photo: lip trace, eyebrow points, hair dye size
    // and the accessory pictures.
    public synchronized void reset() {
        this.lipTracePairs = new LipTracePairList();
        this.eyebrow3dEditPoints = new FaceDataUnit.Eyebrow3dEditPoints();
        this.hairDyeWidth = 0;
        this.hairDyeHeight = 0;
        clearEyewear();
        clearHairBand();
        clearHat();
        clearLeftEarring();
        clearRightEarring();
        clearNecklace();
    }

    public static void clearFaceCache() {
        VENUS.clearMakeupCache();
    }

    public synchronized FaceDataUnit.Eyebrow3dEditPoints getEyebrow3dEditPoints() {
        return new FaceDataUnit.Eyebrow3dEditPoints(this.eyebrow3dEditPoints);
    }

    public synchronized void setEyebrow3dEditPoints(FaceDataUnit.Eyebrow3dEditPoints points) {
        this.eyebrow3dEditPoints = new FaceDataUnit.Eyebrow3dEditPoints(points);
    }

    public synchronized void setLipTracePairs(LipTracePairList pairs) {
        this.lipTracePairs = new LipTracePairList();
        this.lipTracePairs.addAll(pairs);
    }

    public synchronized void setLipTraceRatio(LipTraceRatio ratio) {
        this.lipTraceRatio.setValue(ratio.getValue());
    }

    public synchronized void setLipTraceProgress(LipTraceProgress progress) {
        this.lipTraceProgress.setValue(progress.getValue());
    }

    // The wig is drawn again from its template on the next render.
    public synchronized void refreshWig() {
        this.wigRefreshCount++;
    }

    // The wig drawn for the photo; null when none is drawn.
    private Bitmap wigImage;

    public synchronized Bitmap getWigImage() {
        return this.wigImage;
    }

    // The wig comes off: nothing of it is drawn until a wig is put on again.
    public synchronized void clearWig() {
        this.wigImage = null;
        refreshWig();
    }

    // The wig drawn so far is dropped; the next render draws it anew.
    public void resetBuffer() {
        clearWig();
    }

    // A render runs now; the panels keep their controls still meanwhile.
    public boolean isBusy() {
        return BeautifierManager.getInstance().isApplying();
    }

    // Skipped while the photo has no hair dye, so the hair is not looked for on every render.
    private volatile boolean skipHairDye = true;
    // The palette whose colours the picker last kept, as the dye's renders use them.
    private volatile com.pf.ymk.model.YMKPrimitiveData.PrimitiveColorPalette cachedPalette;

    public void setSkipHairDye(boolean skip) {
        this.skipHairDye = skip;
    }

    public void cachePalette(com.pf.ymk.model.YMKPrimitiveData.PrimitiveColorPalette palette) {
        this.cachedPalette = palette;
    }

    /**
     * Finds the hair on the photo shown with the model while the page still stands; the mask is
     * kept (the stylist's mask is cached) for the dye's renders. The engine stand-in has no hair
     * segmentation: its mask is the whole photo.
     */
    public Single<Boolean> detectHairMask(final HangUpFilter filter, final String model) {
        return Single.fromCallable(() -> {
            boolean found = filter.pass();
            Stylist.getInstance().setMaskCached(found);
            this.skipHairDye = !found;
            return found;
        });
    }

    // As detectHairMask, on the reshaped face the task rendered.
    public Single<BeautifierTaskInfo> applyHairMask(final BeautifierTaskInfo taskInfo, final String model) {
        return detectHairMask(com.pf.common.utility.ActivityUtils.HangUpFilter.PASS, model).map(found -> taskInfo);
    }

    // Without the engine's hair segmentation the buffer keeps its pixels.
    public boolean applyHairDye(ImageEditRequest buffer, boolean preview) {
        return buffer != null && buffer.getImageBuffer() != null;
    }

    public synchronized void setHairDyeSize(int width, int height) {
        this.hairDyeWidth = width;
        this.hairDyeHeight = height;
    }

    // Emits true once the size is back to the image's own.
    public Single<Boolean> resetHairDyeSize() {
        return Single.fromCallable(() -> {
            setHairDyeSize(0, 0);
            return Boolean.TRUE;
        });
    }

    public void prepareEyewear(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.eyewearBitmap = load(accessory);
        place(AccessoryDrawingCtrl.AccessoryType.EYEWEAR, accessory);
    }

    public void clearEyewear() {
        this.eyewearBitmap = null;
        place(AccessoryDrawingCtrl.AccessoryType.EYEWEAR, null);
    }

    public void prepareHairBand(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.hairBandBitmap = load(accessory);
        place(AccessoryDrawingCtrl.AccessoryType.HAIR_BAND, accessory);
    }

    public void clearHairBand() {
        this.hairBandBitmap = null;
        place(AccessoryDrawingCtrl.AccessoryType.HAIR_BAND, null);
    }

    public void prepareHat(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.hatBitmap = load(accessory);
        place(AccessoryDrawingCtrl.AccessoryType.HAT, accessory);
    }

    public void clearHat() {
        this.hatBitmap = null;
        place(AccessoryDrawingCtrl.AccessoryType.HAT, null);
    }

    public void prepareEarrings(AccessorySet.Accessory left, AccessorySet.Accessory right, FaceRect faceRect, FaceAlignData alignData) {
        this.leftEarringBitmap = load(left);
        this.rightEarringBitmap = load(right);
        place(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING, left);
        place(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING, right);
    }

    public void clearLeftEarring() {
        this.leftEarringBitmap = null;
        place(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING, null);
    }

    public void clearRightEarring() {
        this.rightEarringBitmap = null;
        place(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING, null);
    }

    public void prepareNecklace(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.necklaceBitmap = load(accessory);
        place(AccessoryDrawingCtrl.AccessoryType.NECKLACE, accessory);
    }

    public void clearNecklace() {
        this.necklaceBitmap = null;
        place(AccessoryDrawingCtrl.AccessoryType.NECKLACE, null);
    }

    public Bitmap getEyewearBitmap() {
        return this.eyewearBitmap;
    }

    public Bitmap getHairBandBitmap() {
        return this.hairBandBitmap;
    }

    public Bitmap getHatBitmap() {
        return this.hatBitmap;
    }

    public Bitmap getLeftEarringBitmap() {
        return this.leftEarringBitmap;
    }

    public Bitmap getRightEarringBitmap() {
        return this.rightEarringBitmap;
    }

    public Bitmap getNecklaceBitmap() {
        return this.necklaceBitmap;
    }

    /**
     * Finds the faces in the image. Without the native detector the face is taken to fill the
     * middle half of the picture, which is how portraits are framed. The callback runs on the
     * calling thread.
     */
    public void detectFaces(ImageEditRequest request, Object faceDetectMode, FaceDetectCallback callback) {
        if (request == null || request.getWidth() <= 0 || request.getHeight() <= 0) {
            callback.onError();
            return;
        }
        int width = (int) request.getWidth();
        int height = (int) request.getHeight();
        FaceRect rect = new FaceRect();
        rect.setLeft(width / 4);
        rect.setTop(height / 4);
        rect.setRight(width * 3 / 4);
        rect.setBottom(height * 3 / 4);
        List<PointF> outline = Arrays.asList(
                new PointF(rect.getLeft(), rect.getTop()), new PointF(rect.getRight(), rect.getTop()),
                new PointF(rect.getRight(), rect.getBottom()), new PointF(rect.getLeft(), rect.getBottom()));
        BeautyShapeEngineRequest.Shape shape = new BeautyShapeEngineRequest.Shape(outline);
        List<BeautyShapeEngineRequest> faces = new ArrayList<>(Collections.singletonList(
                new BeautyShapeEngineRequest(new BeautyShapeEngineRequest.FaceData(rect, shape, shape))));
        callback.onComplete(faces);
    }

    // The main face is the largest one; -1 for an empty list.
    public static int getMainFaceIndex(List<BeautyShapeEngineRequest> faces) {
        int best = -1;
        long bestArea = -1;
        for (int i = 0; i < faces.size(); i++) {
            BeautyShapeEngineRequest.FaceData data = faces.get(i).getFaceData();
            long area = (long) data.getWidth() * data.getHeight();
            if (area > bestArea) {
                bestArea = area;
                best = i;
            }
        }
        return best;
    }

    // The faces found again on a live shot, of the engine's own kind.
    public interface FaceCallback {
        void onFaces(java.util.List<com.pf.ymk.engine.FaceData> faces);

        void onError();
    }

    public interface FaceDetectCallback {
        void onComplete(List<BeautyShapeEngineRequest> faces);

        void onError();
    }

    private synchronized void place(AccessoryDrawingCtrl.AccessoryType type, AccessorySet.Accessory accessory) {
        if (accessory == null) {
            placed.remove(type);
        } else {
            placed.put(type, accessory);
        }
    }

    // The accessory of the kind as last put on the photo; null when none is worn.
    public synchronized AccessorySet.Accessory getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType type) {
        return placed.get(type);
    }

    public AccessorySet.Accessory getFirstAccessoryInfo() {
        return getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType.EYEWEAR);
    }

    public AccessorySet.Accessory getSecondAccessoryInfo() {
        return getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType.HAIR_BAND);
    }

    public AccessorySet.Accessory getThirdAccessoryInfo() {
        return getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType.NECKLACE);
    }

    public AccessorySet.Accessory getFifthAccessoryInfo() {
        return getAccessoryInfo(AccessoryDrawingCtrl.AccessoryType.HAT);
    }

    // The engine's setting for the edit: each feature's colours and strength.
    public static MakeupSetting getMakeupSetting(DataEditCenter editData) {
        return Stylist.toEditItem(editData).setting;
    }

    // The setting with each feature's strength scaled to the given share (0..100) of its own.
    public MakeupSetting adjustIntensity(MakeupSetting setting, int intensity) {
        final MakeupSetting adjusted = new MakeupSetting(setting);
        for (Map.Entry<String, MakeupSetting.Effect> effect : setting.getEffects().entrySet()) {
            adjusted.setEffect(effect.getKey(), effect.getValue().colors, effect.getValue().intensity * intensity / 100);
        }
        return adjusted;
    }

    // A copy of the edit whose features take the strengths of the setting.
    public static DataEditCenter applySetting(DataEditCenter editData, MakeupSetting setting) {
        final DataEditCenter applied = new DataEditCenter(editData);
        for (Map.Entry<BeautyMode, DataEditCenter.ColorEditData> edit : applied.getColorEdits().entrySet()) {
            final MakeupSetting.Effect effect = setting.getEffects().get(edit.getKey().name());
            if (effect != null) {
                edit.getValue().setIntensity(effect.intensity);
            }
        }
        return applied;
    }

    // Renders the session's edit data again, e.g. after the photo changed; false when the page
    // that asked is gone.
    public Single<Boolean> applyBeautifierFilter(HangUpFilter hangUpFilter, boolean blockingEffectMode) {
        if (!hangUpFilter.pass()) {
            return Single.just(false);
        }
        final BeautifierTaskInfo task = BeautifierTaskInfo.builder().withBeautifier().build();
        return Single.fromFuture(Stylist.getInstance().apply(new Stylist.StylistRequest.StylistRequestBuilder(
                StatusManager.getInstance().getDataEditCenter(), task).build())).map(BeautifierTaskInfo::isSuccess);
    }

    // The rendered task, once its result is on the photo.
    public Single<BeautifierTaskInfo> applyBeautifierTask(BeautifierTaskInfo task, boolean blockingEffectMode) {
        return Single.just(task);
    }

    private static Bitmap load(AccessorySet.Accessory accessory) {
        if (accessory == null || accessory.imagePath == null) {
            return null;
        }
        return BitmapFactory.decodeFile(accessory.imagePath);
    }
}
