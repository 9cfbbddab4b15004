package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status;

import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenterHolder;
import com.pf.ymk.engine.BeautyShapeEngineRequest;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One saved edit step of an image: which feature made it, how it was saved, the faces found on
 * the image and the edit data in effect.
 */
public class ImageStateInfo {
    /**
     * How a step was saved. Steps of a mode that overrides the session replace each other instead
     * of piling up.
     */
    public enum SaveMode {
        NORMAL(false),
        FINE_TUNE(false),
        PREVIEW(true),
        RESET(true);

        public final boolean shouldOverrideSession;

        SaveMode(boolean shouldOverrideSession) {
            this.shouldOverrideSession = shouldOverrideSession;
        }
    }

    /** Which history a step is saved to: the whole photo's, or the fine-tune page's. */
    public enum Type {
        GLOBAL,
        FINE_TUNE,
        // A shot of the live camera, before the editor saw it.
        CAMERA
    }

    public final long imageId;
    public long stepId;
    public int featureId;
    public BeautyMode beautyMode = BeautyMode.UNDEFINED;
    public SaveMode saveMode = SaveMode.NORMAL;
    // How the step's image is turned against the stored photo.
    public com.cyberlink.youcammakeup.jniproxy.UIImageOrientation orientation = com.cyberlink.youcammakeup.jniproxy.UIImageOrientation.ImageRotate0;
    public int contourIntensity;
    public Object faceDetectMode;
    public long width;
    public long height;

    private final List<BeautyShapeEngineRequest> faces = new ArrayList<>();
    private int faceIndex = -1;
    private String fileName = "";
    private final StylistSession stylistSession = new StylistSession();
    private final EditState editState = new EditState();
    // The faces the engine found on a camera shot, its own records of them and the state's key and name.
    private final List<com.pf.ymk.engine.FaceData> faceData = new ArrayList<>();
    private final List<com.pf.ymk.engine.FaceData> venusFaceData = new ArrayList<>();
    private com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo faceInfo;
    private com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo venusFaceInfo;
    private String key = "";
    private String label = "";
    // What a step commit carries over from the step before it, unchanged.
    public Object layers;
    public Object mask;
    private DataEditCenter.PatternState patternState;
    private Object skuSetState;
    private Object brushState;
    private Object canvas;
    private Object maskState;
    private Object look;
    private Object productState;

    public ImageStateInfo(long imageId) {
        this.imageId = imageId;
    }

    // The faces found on the image, the chosen one by index (-1 for none).
    public void bindFaces(List<BeautyShapeEngineRequest> faceList, int usingFaceIndex) {
        setFaceList(faceList);
        this.faceIndex = faceList != null && usingFaceIndex < faceList.size() ? usingFaceIndex : -1;
    }

    public void setFaceList(List<BeautyShapeEngineRequest> faceList) {
        faces.clear();
        if (faceList != null) {
            faces.addAll(faceList);
        }
    }

    public List<BeautyShapeEngineRequest> getFaceList() {
        return Collections.unmodifiableList(faces);
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public List<com.pf.ymk.engine.FaceData> getFaceData() {
        return Collections.unmodifiableList(faceData);
    }

    public com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo getFaceInfo() {
        return faceInfo;
    }

    public com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo getVenusFaceInfo() {
        return venusFaceInfo;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public StylistSession getStylistSession() {
        return stylistSession;
    }

    public EditState getEditState() {
        return editState;
    }

    // The edit data of this step.
    public DataEditCenter getEditData() {
        return editState.getEditData();
    }

    // The session as of this step.
    public SessionState getSessionState() {
        return new SessionState(this, null);
    }

    // The file the step's image is stored in, inside the state image folder.
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName != null ? fileName : "";
    }

    public DataEditCenter.PatternState getPatternState() {
        return patternState;
    }

    public Object getSkuSetState() {
        return skuSetState;
    }

    public Object getBrushState() {
        return brushState;
    }

    public Object getCanvas() {
        return canvas;
    }

    public Object getMaskState() {
        return maskState;
    }

    public Object getLook() {
        return look;
    }

    public Object getProductState() {
        return productState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A step about to be saved: its history type; the image and edit data are given at build.
     */
    public static final class Builder {
        private Type type = Type.GLOBAL;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        private long imageId;
        private long width;
        private long height;
        private com.cyberlink.youcammakeup.jniproxy.UIImageOrientation orientation = com.cyberlink.youcammakeup.jniproxy.UIImageOrientation.ImageRotate0;
        private List<com.pf.ymk.engine.FaceData> faces = Collections.emptyList();
        private List<com.pf.ymk.engine.FaceData> venusFaces = Collections.emptyList();
        private com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo faceInfo;
        private com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo venusFaceInfo;
        private int faceIndex = -1;
        private String key = "";
        private String label = "";
        private DataEditCenter editCenter;

        public Builder imageId(long imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder width(long width) {
            this.width = width;
            return this;
        }

        public Builder height(long height) {
            this.height = height;
            return this;
        }

        public Builder orientation(com.cyberlink.youcammakeup.jniproxy.UIImageOrientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder faces(List<com.pf.ymk.engine.FaceData> faces) {
            this.faces = faces;
            return this;
        }

        public Builder venusFaces(List<com.pf.ymk.engine.FaceData> venusFaces) {
            this.venusFaces = venusFaces;
            return this;
        }

        public Builder faceInfo(com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo faceInfo) {
            this.faceInfo = faceInfo;
            return this;
        }

        public Builder venusFaceInfo(com.cyberlink.youcammakeup.jniproxy.NativeFaceInfo venusFaceInfo) {
            this.venusFaceInfo = venusFaceInfo;
            return this;
        }

        public Builder faceIndex(int faceIndex) {
            this.faceIndex = faceIndex;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder editCenter(DataEditCenter editCenter) {
            this.editCenter = editCenter;
            return this;
        }

        public Builder type(Type type) {
            return setType(type);
        }

        // A step commit's names: the image, the history, the feature and the session's edit data.
        private BeautyMode editMode;
        // Set by the with- calls, carried into the step by build().
        private final ImageStateInfo carried = new ImageStateInfo(-1);

        public Builder withId(long imageId) {
            return imageId(imageId);
        }

        public Builder withEditType(Type type) {
            return setType(type);
        }

        public Builder withEditMode(BeautyMode mode) {
            this.editMode = mode;
            return this;
        }

        public Builder withDataEditCenter(DataEditCenterHolder editData) {
            return editCenter(editData != null ? editData.getDataEditCenter() : null);
        }

        public Builder withLayers(Object layers) {
            carried.layers = layers;
            return this;
        }

        public Builder withMask(Object mask) {
            carried.mask = mask;
            return this;
        }

        public Builder withPatternState(DataEditCenter.PatternState state) {
            carried.patternState = state;
            return this;
        }

        public Builder withSkuSetState(Object state) {
            carried.skuSetState = state;
            return this;
        }

        public Builder withBrushState(Object state) {
            carried.brushState = state;
            return this;
        }

        public Builder withCanvas(Object canvas) {
            carried.canvas = canvas;
            return this;
        }

        public Builder withMaskState(Object state) {
            carried.maskState = state;
            return this;
        }

        public Builder withLook(Object look) {
            carried.look = look;
            return this;
        }

        public Builder withProductState(Object state) {
            carried.productState = state;
            return this;
        }

        // A step of the image given by imageId, with the faces, key and edit data set above.
        public ImageStateInfo build() {
            ImageStateInfo info = build(imageId, editCenter != null ? editCenter : new DataEditCenter());
            info.width = width;
            info.height = height;
            info.orientation = orientation;
            info.faceData.addAll(faces);
            info.venusFaceData.addAll(venusFaces);
            info.faceInfo = faceInfo;
            info.venusFaceInfo = venusFaceInfo;
            info.faceIndex = faceIndex;
            info.key = key != null ? key : "";
            info.label = label != null ? label : "";
            if (editMode != null) {
                info.beautyMode = editMode;
            }
            info.layers = carried.layers;
            info.mask = carried.mask;
            info.patternState = carried.patternState;
            info.skuSetState = carried.skuSetState;
            info.brushState = carried.brushState;
            info.canvas = carried.canvas;
            info.maskState = carried.maskState;
            info.look = carried.look;
            info.productState = carried.productState;
            return info;
        }

        // The step records a copy of the edit data, so later panel changes stay out of it.
        public ImageStateInfo build(long imageId, DataEditCenter editData) {
            ImageStateInfo info = new ImageStateInfo(imageId);
            info.saveMode = type == Type.FINE_TUNE ? SaveMode.FINE_TUNE : SaveMode.NORMAL;
            info.beautyMode = StatusManager.getInstance().getBeautyMode();
            info.getEditState().setEditData(new DataEditCenter(editData));
            return info;
        }
    }

    /**
     * What the stylist worked with for this step: the face rectangle.
     */
    public static final class StylistSession {
        private FaceRect faceRect;

        public FaceRect getFaceRect() {
            return faceRect;
        }

        public void setFaceRect(FaceRect faceRect) {
            this.faceRect = faceRect;
        }
    }

    /**
     * The edit data of the step and the parameters the engine runs with for it.
     */
    public static final class EditState {
        private DataEditCenter editData = new DataEditCenter();
        private DataEditCenter currentParams = new DataEditCenter();

        public DataEditCenter getEditData() {
            return editData;
        }

        public void setEditData(DataEditCenter editData) {
            this.editData = editData != null ? editData : new DataEditCenter();
        }

        public DataEditCenter getCurrentParams() {
            return currentParams;
        }

        public void setCurrentParams(DataEditCenter currentParams) {
            this.currentParams = currentParams != null ? currentParams : new DataEditCenter();
        }
    }
}
