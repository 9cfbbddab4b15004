package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.PanZoomViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Future;

/**
 * The photo editor: the photo being made up in a pan and zoom viewer, with a toolbar to go back,
 * undo, redo, compare with the original and save. The photo is the one named by the
 * EXTRA_IMAGE_ID extra, or read from EXTRA_IMAGE_PATH.
 */
public class EditViewActivity extends BaseFragmentActivity {
    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    /**
     * Set when a SKU button (shop, sample, more info) sent the user elsewhere, so returning does
     * not count as a new session.
     */
    public static boolean skuActionTriggered;
    public static boolean launchingOtherApp;
    public static boolean helpOpened;
    public static boolean openingTutorial;

    private static volatile SettableFuture<Bitmap> coverBitmap = SettableFuture.create();

    EditController editController;

    private PanZoomViewer viewer;
    private long imageId = -1L;
    private boolean simpleToolbar;
    private boolean fineTuneActive;
    private boolean customLookSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_view);
        this.viewer = findViewById(R.id.panZoomViewer);
        this.simpleToolbar = getIntent().getBooleanExtra("EXTRA_SIMPLE_TOOLBAR", false);
        findViewById(R.id.editViewBackBtn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.editViewCompareBtn).setOnTouchListener((v, event) -> {
            // Holding the button shows the original; letting go shows the result again.
            showOriginal(event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN
                    || event.getActionMasked() == android.view.MotionEvent.ACTION_MOVE);
            return false;
        });
        loadImage();
        updateToolbar(false, false, false, false);
    }

    private void loadImage() {
        this.imageId = getIntent().getLongExtra(EXTRA_IMAGE_ID, -1L);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path != null) {
            if (this.imageId == -1L) {
                this.imageId = path.hashCode() & 0x7fffffffL;
            }
            ViewEngine.getInstance().setImagePath(this.imageId, path);
        }
        ImageEditRequest buffer = ViewEngine.getInstance().getCachedBuffer(this.imageId);
        if (buffer != null && buffer.getBitmap() != null) {
            this.viewer.setImageBitmap(buffer.getBitmap());
            this.editController = new EditController(buffer.getBitmap());
            coverBitmap = SettableFuture.create();
            coverBitmap.set(buffer.getBitmap());
        }
    }

    private void showOriginal(boolean original) {
        ImageEditRequest buffer = original
                ? ViewEngine.getInstance().getOriginalBuffer(this.imageId)
                : ViewEngine.getInstance().getCachedBuffer(this.imageId);
        if (buffer != null) {
            this.viewer.setImageBitmap(buffer.getBitmap());
        }
    }

    public long getImageId() {
        return this.imageId;
    }

    // The picture of the current result, used as the cover of a saved look.
    public static Future<Bitmap> getCoverBitmap() {
        return coverBitmap;
    }

    public boolean isSimpleToolbar() {
        return this.simpleToolbar;
    }

    public boolean isFineTuneActive() {
        return this.fineTuneActive;
    }

    public void setFineTuneActive(boolean active) {
        this.fineTuneActive = active;
    }

    // The simple toolbar has only compare and save.
    public void updateSimpleToolbar(boolean hasSourceImage, boolean hasResultImage) {
        setEnabled(R.id.editViewCompareBtn, hasSourceImage && hasResultImage);
        setEnabled(R.id.editViewSaveBtn, hasResultImage);
        setVisible(R.id.editViewUndoBtn, false);
        setVisible(R.id.editViewRedoBtn, false);
    }

    public void updateToolbar(boolean undoEnabled, boolean compareEnabled, boolean redoEnabled, boolean saveEnabled) {
        setVisible(R.id.editViewUndoBtn, true);
        setVisible(R.id.editViewRedoBtn, true);
        setEnabled(R.id.editViewUndoBtn, undoEnabled);
        setEnabled(R.id.editViewCompareBtn, compareEnabled);
        setEnabled(R.id.editViewRedoBtn, redoEnabled);
        setEnabled(R.id.editViewSaveBtn, saveEnabled);
    }

    // The favourite button turns on once the look is saved, and stays on until the look changes.
    void onCustomLookSaved() {
        this.customLookSaved = true;
        findViewById(R.id.editViewFavoriteBtn).setActivated(true);
    }

    public boolean isCustomLookSaved() {
        return this.customLookSaved;
    }

    private void setEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    private void setVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The edit of the shown photo; ready once its picture is loaded.
     */
    static final class EditController {
        private final SettableFuture<Boolean> ready = SettableFuture.create();

        EditController(Bitmap picture) {
            this.ready.set(picture != null);
        }

        ListenableFuture<Boolean> whenReady() {
            return this.ready;
        }
    }
}
