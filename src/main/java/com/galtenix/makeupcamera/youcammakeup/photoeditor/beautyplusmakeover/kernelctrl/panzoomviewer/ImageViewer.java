package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.EditModeType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.pf.ymk.engine.BeautyShapeEngineRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the photo being edited and remembers the faces found in it and which one is edited.
 */
public class ImageViewer extends ImageView {
    public final FaceSelection faceSelection = new FaceSelection();
    private EditModeType editMode = PanZoomViewer.DEFAULT_EDIT_MODE;
    private long imageId = -1L;
    private ImageLoader.BufferName shownBuffer;

    public ImageViewer(Context context) {
        super(context);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How the photo fits the viewer.
     */
    public enum FitOption {
        // The whole photo shows, centred.
        FIT_CENTER,
        // The photo fills the viewer; touches start outside the photo are taken too.
        TOUCH_FROM_OUTSIDE
    }

    public static final class ViewerOptions {
        public FitOption fitOption = FitOption.FIT_CENTER;
    }

    // The photo the viewer shows buffers of.
    public void setImageId(long imageId) {
        this.imageId = imageId;
        this.shownBuffer = null;
    }

    // Shows the named buffer of the photo: the edited result (curView, cachedImage) or the
    // original (srcView).
    public void load(ImageLoader.BufferName name, ImageLoader.LoadOptions options) {
        if (name == this.shownBuffer && (options == null || !options.forceReload)) {
            return;
        }
        ImageEditRequest buffer = name == ImageLoader.BufferName.srcView
                ? ViewEngine.getInstance().getOriginalBuffer(this.imageId)
                : ViewEngine.getInstance().getCachedBuffer(this.imageId);
        if (buffer != null && buffer.getBitmap() != null) {
            setImageBitmap(buffer.getBitmap());
            this.shownBuffer = name;
        }
    }

    // What touches on the photo do: pan and zoom, or paint with a brush.
    public void setEditMode(EditModeType mode) {
        this.editMode = mode;
    }

    // Fills the viewer or fits the whole photo, as the options say.
    public void applyOptions(ViewerOptions options) {
        setScaleType(options.fitOption == FitOption.TOUCH_FROM_OUTSIDE ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public static final class FaceSelection {
        private List<BeautyShapeEngineRequest> faces = Collections.emptyList();
        private int selectedFaceIndex = -1;

        public synchronized void setFaces(List<BeautyShapeEngineRequest> faces) {
            this.faces = faces == null ? Collections.<BeautyShapeEngineRequest>emptyList() : new ArrayList<>(faces);
        }

        public synchronized List<BeautyShapeEngineRequest> getFaces() {
            return Collections.unmodifiableList(this.faces);
        }

        // -1 means no face is selected.
        public synchronized void setSelectedFaceIndex(int index) {
            this.selectedFaceIndex = index;
        }

        public synchronized int getSelectedFaceIndex() {
            return this.selectedFaceIndex;
        }
    }
}
