package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.Point;
import com.pf.ymk.engine.BeautyShapeEngineRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The face data of the image being edited: the aligned features as set by the user, as detected,
 * and the eyebrow edit points.
 */
public final class FaceDataUnit {
    private static volatile FaceAlignData alignData;
    private static volatile FaceAlignData detectedAlignData;
    private static volatile Eyebrow3dEditPoints eyebrow3dEditPoints = new Eyebrow3dEditPoints();

    private FaceDataUnit() {
    }

    public static FaceAlignData getAlignData() {
        return alignData;
    }

    public static void setAlignData(FaceAlignData data) {
        alignData = data;
    }

    public static FaceAlignData getDetectedAlignData() {
        return detectedAlignData;
    }

    public static void setDetectedAlignData(FaceAlignData data) {
        detectedAlignData = data;
    }

    public static Eyebrow3dEditPoints getEyebrow3dEditPoints() {
        return eyebrow3dEditPoints;
    }

    public static void setEyebrow3dEditPoints(Eyebrow3dEditPoints points) {
        eyebrow3dEditPoints = points;
    }

    /** The selected face index while no detected faces are cached. */
    public static final int NO_CACHED_FACES = -2;

    private static volatile List<BeautyShapeEngineRequest> cachedFaces = Collections.emptyList();
    private static volatile int cachedFaceIndex = NO_CACHED_FACES;

    /** The faces last detected on the image, kept so a second lookup skips detection. */
    public static List<BeautyShapeEngineRequest> getCachedFaces() {
        return cachedFaces;
    }

    /** The selected face of the cached faces, or NO_CACHED_FACES. */
    public static int getCachedFaceIndex() {
        return cachedFaceIndex;
    }

    public static synchronized void setCachedFaces(List<BeautyShapeEngineRequest> faces, int selectedIndex) {
        cachedFaces = Collections.unmodifiableList(new ArrayList<>(faces));
        cachedFaceIndex = selectedIndex;
    }

    public static synchronized void clearCachedFaces() {
        cachedFaces = Collections.emptyList();
        cachedFaceIndex = NO_CACHED_FACES;
    }

    /** Which edit session face data belongs to: the whole photo, or the fine-tune page. */
    public enum SessionType {
        GLOBAL,
        FINE_TUNE
    }

    // The engine's faces of each edit session, and the face chosen among them.
    private static final java.util.Map<SessionType, List<com.pf.ymk.engine.FaceData>> sessionFaces = new java.util.EnumMap<>(SessionType.class);
    private static final java.util.Map<SessionType, List<com.pf.ymk.engine.FaceData>> sessionVenusFaces = new java.util.EnumMap<>(SessionType.class);
    private static volatile com.pf.ymk.engine.FaceData selectedFace;

    public static synchronized List<com.pf.ymk.engine.FaceData> getFaces(SessionType type) {
        List<com.pf.ymk.engine.FaceData> faces = sessionFaces.get(type);
        return faces != null ? new ArrayList<>(faces) : new ArrayList<com.pf.ymk.engine.FaceData>();
    }

    public static synchronized List<com.pf.ymk.engine.FaceData> getVenusFaces(SessionType type) {
        List<com.pf.ymk.engine.FaceData> faces = sessionVenusFaces.get(type);
        return faces != null ? new ArrayList<>(faces) : new ArrayList<com.pf.ymk.engine.FaceData>();
    }

    public static void markSelected(com.pf.ymk.engine.FaceData face) {
        selectedFace = face;
    }

    /** The faces found on live shots. */
    public static final class LiveFaces {
        private LiveFaces() {
        }

        public static void clear() {
            synchronized (FaceDataUnit.class) {
                sessionFaces.clear();
                sessionVenusFaces.clear();
                selectedFace = null;
            }
        }
    }

    /** How face data handed to observers came about. */
    public enum DataState {
        DETECTED,
        EDITED,
        RESET
    }

    /**
     * The control points of the left and right eyebrow that the user moved. Compared by value.
     */
    public static final class Eyebrow3dEditPoints {
        private final Point[] left;
        private final Point[] right;

        public Eyebrow3dEditPoints() {
            this.left = new Point[0];
            this.right = new Point[0];
        }

        public Eyebrow3dEditPoints(Point[] left, Point[] right) {
            this.left = left.clone();
            this.right = right.clone();
        }

        public Eyebrow3dEditPoints(Eyebrow3dEditPoints other) {
            this(other.left, other.right);
        }

        public Point[] getLeft() {
            return this.left.clone();
        }

        public Point[] getRight() {
            return this.right.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Eyebrow3dEditPoints)) {
                return false;
            }
            Eyebrow3dEditPoints other = (Eyebrow3dEditPoints) o;
            return Arrays.equals(this.left, other.left) && Arrays.equals(this.right, other.right);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(this.left) * 31 + Arrays.hashCode(this.right);
        }
    }

    /**
     * The edit points of both eyes, handed to the engine when it aligns a face.
     */
    public static final class EditPointInfo {
        private final Point[] leftInfo;
        private final Point[] rightInfo;

        public EditPointInfo(Point[] leftInfo, Point[] rightInfo) {
            this.leftInfo = leftInfo;
            this.rightInfo = rightInfo;
        }

        public Point[] getLeftInfo() {
            return this.leftInfo;
        }

        public Point[] getRightInfo() {
            return this.rightInfo;
        }
    }

    public static final class EditPoints {
        private static volatile EditPointInfo current = new EditPointInfo(new Point[0], new Point[0]);

        private EditPoints() {
        }

        public static EditPointInfo getCurrent() {
            return current;
        }

        public static void setCurrent(EditPointInfo info) {
            current = info;
        }
    }
}
