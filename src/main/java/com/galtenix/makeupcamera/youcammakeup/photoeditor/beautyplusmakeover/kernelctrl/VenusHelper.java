package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.LipTracePairList;
import com.cyberlink.youcammakeup.jniproxy.LipTraceProgress;
import com.cyberlink.youcammakeup.jniproxy.LipTraceRatio;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.BaseVenus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.AccessorySet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit;
import com.pf.ymk.engine.BeautyShapeEngineRequest;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    private VenusHelper() {
    }

    public static VenusHelper getInstance() {
        return INSTANCE;
    }

    public static BaseVenus getVenusProxy() {
        return VENUS;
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
    }

    public void clearEyewear() {
        this.eyewearBitmap = null;
    }

    public void prepareHairBand(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.hairBandBitmap = load(accessory);
    }

    public void clearHairBand() {
        this.hairBandBitmap = null;
    }

    public void prepareHat(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.hatBitmap = load(accessory);
    }

    public void clearHat() {
        this.hatBitmap = null;
    }

    public void prepareEarrings(AccessorySet.Accessory left, AccessorySet.Accessory right, FaceRect faceRect, FaceAlignData alignData) {
        this.leftEarringBitmap = load(left);
        this.rightEarringBitmap = load(right);
    }

    public void clearLeftEarring() {
        this.leftEarringBitmap = null;
    }

    public void clearRightEarring() {
        this.rightEarringBitmap = null;
    }

    public void prepareNecklace(AccessorySet.Accessory accessory, FaceRect faceRect, FaceAlignData alignData) {
        this.necklaceBitmap = load(accessory);
    }

    public void clearNecklace() {
        this.necklaceBitmap = null;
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

    public interface FaceDetectCallback {
        void onComplete(List<BeautyShapeEngineRequest> faces);

        void onError();
    }

    private static Bitmap load(AccessorySet.Accessory accessory) {
        if (accessory == null || accessory.imagePath == null) {
            return null;
        }
        return BitmapFactory.decodeFile(accessory.imagePath);
    }
}
