package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.wigpreviewview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer;

/**
 * The wig over the photo while the wig panel is open: the user moves it with touches, and its
 * delete button takes it off.
 */
public class WigView extends ImageView {

    /**
     * The wig's delete button: enabled while the photo wears a wig.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick();

        boolean isDeleteEnabled();
    }

    /**
     * Hears the touches that move the wig.
     */
    public interface OnWigTouchListener extends View.OnTouchListener {
    }

    private OnDeleteClickListener deleteListener;
    // The viewer of the photo the wig sits on, whose zoom the wig follows.
    private ImageViewer imageViewer;

    public WigView(Context context) {
        super(context);
    }

    public WigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setImageViewer(ImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    // The panel has gone: the wig shows nothing and follows no viewer.
    public void release() {
        this.deleteListener = null;
        this.imageViewer = null;
        setImageDrawable(null);
    }
}
