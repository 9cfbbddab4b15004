package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImageStateEvents;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import com.google.common.eventbus.EventBus;
import android.text.TextUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ToastUtils;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.FaceChangeController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.FineTunePageController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.PanZoomViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PanelOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.BlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.MakeupLooksBottomToolbar;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ClickDebouncer;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import java.util.concurrent.Future;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The photo editor: the photo being made up in a pan and zoom viewer, with a toolbar to go back,
 * undo, redo, compare with the original and save. The photo is the one named by the
 * EXTRA_IMAGE_ID extra, or read from the path getImageUrl gives (EXTRA_IMAGE_PATH by default).
 * <p>
 * Editors built on this one (the AI beauty advisor's try-look page) override the setup steps:
 * onInitialized, setupContentView, initImageViewer, initViews, then the photo loads and
 * getTryLookConsumer is told; onFinalized runs when the page goes away.
 */
public class EditViewActivity extends BaseFragmentActivity {
    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    // What the long-press menu of a look offers: everything, or the favourite only.
    public static final int LOOK_ACTIONS_ALL = 32;
    public static final int LOOK_ACTION_FAVORITE = 64;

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

    /**
     * Controls how the viewer shows the photo; made by initImageViewer.
     */
    protected BlushPanel blushPanel;

    /**
     * Shows the original photo while pressed, for compare buttons of the panels.
     */
    public final View.OnTouchListener touchListener = (v, event) -> {
        showOriginal(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE);
        return false;
    };

    private final ReadyConditions readyConditions = new ReadyConditions();
    private boolean quickLaunchEnabled;
    private boolean lookEnabled = true;
    private boolean busy;
    private final ClickGuard clickGuard = new ClickGuard();
    private final List<ScanFaceCompleteObserver> scanFaceObservers = new CopyOnWriteArrayList<>();
    private PanZoomViewer viewer;
    private long imageId = -1L;
    private boolean simpleToolbar;
    private boolean fineTuneActive;
    private boolean customLookSaved;
    private final BusySessions busySessions = new BusySessions();
    private final PublishSubject<FaceChangeController.Source> faceChanges = PublishSubject.create();
    private final PublishSubject<FineTunePageController.Source> fineTuneEvents = PublishSubject.create();
    private final CompareController compareController = new CompareController();
    private final EventBus eventBus = new EventBus();
    private EditingSessionPanel.CloseCallback closeCallback = EditingSessionPanel.CloseCallback.NOOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitialized();
        setupContentView();
        this.viewer = findViewById(R.id.panZoomViewer);
        this.simpleToolbar = getIntent().getBooleanExtra("EXTRA_SIMPLE_TOOLBAR", false);
        initImageViewer();
        initViews();
        StatusManager.getInstance().addImageStateObserver(this.compareController);
        loadImage();
    }

    @Override
    protected void onDestroy() {
        onFinalized();
        StatusManager.getInstance().removeImageStateObserver(this.compareController);
        super.onDestroy();
    }

    // Runs first in onCreate, before the content view is set.
    protected void onInitialized() {
    }

    // Runs first in onDestroy.
    protected void onFinalized() {
    }

    protected void setupContentView() {
        setContentView(R.layout.activity_edit_view);
    }

    // The viewer fits the whole photo; touches inside it pan and zoom.
    protected void initImageViewer() {
        ImageViewer.ViewerOptions options = new ImageViewer.ViewerOptions();
        options.fitOption = ImageViewer.FitOption.FIT_CENTER;
        this.blushPanel = new BlushPanel(this, options);
    }

    protected void initViews() {
        // A new editor starts with no feature or looks open, whatever the last editor left set.
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, true);
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
        View back = findViewById(R.id.editViewBackBtn);
        if (back != null) {
            back.setOnClickListener(this.clickGuard.wrap(v -> onConfirm()));
        }
        View compare = findViewById(R.id.editViewCompareBtn);
        if (compare != null) {
            // Holding the button shows the original; letting go shows the result again.
            compare.setOnTouchListener(this.touchListener);
        }
        View undo = findViewById(R.id.editViewUndoBtn);
        if (undo != null) {
            undo.setOnClickListener(this.clickGuard.wrap(v -> undo()));
        }
        View redo = findViewById(R.id.editViewRedoBtn);
        if (redo != null) {
            redo.setOnClickListener(this.clickGuard.wrap(v -> redo()));
        }
        View save = findViewById(R.id.editViewSaveBtn);
        if (save != null) {
            save.setOnClickListener(this.clickGuard.wrap(v -> onSave()));
        }
        View favorite = findViewById(R.id.editViewFavoriteBtn);
        if (favorite != null) {
            // Saves the makeup on the photo as the user's own look.
            favorite.setOnClickListener(new SaveAsFavoriteClickListener(this));
        }
        // The makeup menu under the panels: looks and the feature groups.
        if (findViewById(R.id.editViewMenuBottom) != null && getSupportFragmentManager().findFragmentById(R.id.editViewMenuBottom) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.editViewMenuBottom, new MakeupMenuBottomToolbar()).commitAllowingStateLoss();
        }
        updateToolbar(false, false, false, false);
    }

    // The viewer takes no touches, so the photo can't be panned or zoomed.
    protected void disableViewer() {
        PanZoomViewer panZoomViewer = getPanZoomViewer();
        if (panZoomViewer != null) {
            panZoomViewer.setEnabled(false);
        }
    }

    public PanZoomViewer getPanZoomViewer() {
        return this.viewer;
    }

    public PanZoomViewer getImageViewer() {
        return this.viewer;
    }

    // Emits when the user asks to edit another face of the photo.
    public Observable<FaceChangeController.Source> faceChangeSignal() {
        return this.faceChanges.hide();
    }

    // Emits what the fine-tune page reports, e.g. that it closed.
    public Observable<FineTunePageController.Source> fineTuneSignal() {
        return this.fineTuneEvents.hide();
    }

    public BusySessions getBusySessions() {
        return this.busySessions;
    }

    // While the UI is off (e.g. during a switch of panel), the toolbars and the viewer take no taps.
    public void setUiEnabled(boolean enabled) {
        setEnabled(R.id.topToolBar, enabled);
        setEnabled(R.id.editViewPanelBottom, enabled);
        setEnabled(R.id.panZoomViewer, enabled);
    }

    public void setDetailVisibility(int visibility) {
        setVisibility(R.id.EditViewDetailBtn, visibility);
    }

    public void hideBottomBar() {
        setVisible(R.id.editViewPanelBottom, false);
    }

    public boolean isBottomBarVisible() {
        View bottom = findViewById(R.id.editViewPanelBottom);
        return bottom != null && bottom.getVisibility() == View.VISIBLE;
    }

    // A feature panel (e.g. lipstick) was entered: its edits start from a clean toolbar.
    public void onEnterFeatureRoom(BeautyMode beautyMode) {
        resetToolbar();
    }

    // Shows the given state's result, or the current result when none is given.
    public void applyImageState(ImageStateInfo state) {
        long id = state != null ? state.imageId : this.imageId;
        ImageEditRequest buffer = ViewEngine.getInstance().getCachedBuffer(id);
        if (buffer != null && this.viewer != null) {
            this.viewer.setImageBitmap(buffer.getBitmap());
        }
    }

    // Told once the photo is shown; the plain editor has nothing to do then.
    protected Consumer<Object> getTryLookConsumer() {
        return image -> {
        };
    }

    // Where the photo comes from: a file path.
    protected Object getImageUrl() {
        return getIntent().getStringExtra(EXTRA_IMAGE_PATH);
    }

    // The user is done: by default the editor closes.
    protected void onConfirm() {
        finishEditing();
    }

    protected void finishEditing() {
        finish();
    }

    protected ReadyConditions getReadyConditions() {
        return this.readyConditions;
    }

    protected ClickGuard getClickGuard() {
        return this.clickGuard;
    }

    private void loadImage() {
        this.imageId = getIntent().getLongExtra(EXTRA_IMAGE_ID, -1L);
        Object url = getImageUrl();
        String path = url instanceof String && !((String) url).contains("://") ? (String) url : null;
        if (path != null) {
            if (this.imageId == -1L) {
                this.imageId = path.hashCode() & 0x7fffffffL;
            }
            ViewEngine.getInstance().setImagePath(this.imageId, path);
        }
        ImageEditRequest buffer = ViewEngine.getInstance().getCachedBuffer(this.imageId);
        if (buffer != null && buffer.getBitmap() != null) {
            if (this.viewer != null) {
                this.viewer.setImageId(this.imageId);
                this.viewer.setImageBitmap(buffer.getBitmap());
            }
            // The photo as loaded is the first step of its history; panels start from it.
            StatusManager.getInstance().setImageId(this.imageId, null);
            if (!StatusManager.getInstance().getImageState(this.imageId).isReady()) {
                StatusManager.getInstance().saveImageState(new ImageStateInfo(this.imageId), buffer);
            }
            this.editController = new EditController(buffer.getBitmap());
            coverBitmap = SettableFuture.create();
            coverBitmap.set(buffer.getBitmap());
            this.readyConditions.imageReady.open();
            this.readyConditions.viewerReady.open();
            try {
                getTryLookConsumer().accept(buffer.getBitmap());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void showOriginal(boolean original) {
        ImageEditRequest buffer = original
                ? ViewEngine.getInstance().getOriginalBuffer(this.imageId)
                : ViewEngine.getInstance().getCachedBuffer(this.imageId);
        if (buffer != null && this.viewer != null) {
            this.viewer.setImageBitmap(buffer.getBitmap());
        }
    }

    public long getImageId() {
        return this.imageId;
    }

    public CompareController getCompareController() {
        return this.compareController;
    }

    // The panels of the page register on it while their views exist.
    public EventBus getEventBus() {
        return this.eventBus;
    }

    // Run when the manual page that a panel opened closes; the panel shows itself again.
    public void setCloseCallback(EditingSessionPanel.CloseCallback callback) {
        this.closeCallback = callback != null ? callback : EditingSessionPanel.CloseCallback.NOOP;
    }

    /**
     * Saves the shown result with the current edit data as the photo's next step; the panels
     * hear of the new state when it is saved.
     */
    public ListenableFuture<ImageStateInfo> saveImageState(boolean fineTune, ImageStateInfo.Builder builder) {
        ImageStateInfo info = builder.build(this.imageId, StatusManager.getInstance().getDataEditCenter());
        ImageEditRequest buffer = ViewEngine.getInstance().getCachedBuffer(this.imageId);
        return StatusManager.getInstance().saveImageStateAsync(info, buffer);
    }

    // Back to the step before the last edit; the first step (the photo as loaded) stays.
    public void undo() {
        ImageStateData state = StatusManager.getInstance().getImageState(this.imageId);
        if (state.undo() && state.getCurrentRequest() != null) {
            ViewEngine.getInstance().setSourceBuffer(this.imageId, state.getCurrentRequest());
            applyImageState(null);
        }
    }

    // Forth to the step the last undo took back.
    public void redo() {
        ImageStateData state = StatusManager.getInstance().getImageState(this.imageId);
        if (state.redo() && state.getCurrentRequest() != null) {
            ViewEngine.getInstance().setSourceBuffer(this.imageId, state.getCurrentRequest());
            applyImageState(null);
        }
    }

    // Shows the feature panel in the bottom area, in place of the one shown.
    public FragmentTransaction replacePanel(EditingSessionPanel panel) {
        return getSupportFragmentManager().beginTransaction().replace(R.id.editViewPanelBottom, panel);
    }

    public BusySession showBusySession() {
        return showBusy();
    }

    /** Told once the faces of the photo are found; null when none could be. */
    public interface ScanFaceCompleteObserver {
        void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean completed);
    }

    // The faces are found when the photo's first state is saved, so an observer added after that
    // hears at once (on the main thread, after the caller's step).
    public void addScanFaceCompleteObserver(final ScanFaceCompleteObserver observer) {
        scanFaceObservers.add(observer);
        final ImageStateInfo info = StatusManager.getInstance().getImageStateInfo(this.imageId);
        if (info != null) {
            getWindow().getDecorView().post(() -> {
                if (scanFaceObservers.contains(observer)) {
                    observer.onScanFaceComplete(info, true);
                }
            });
        }
    }

    public void removeScanFaceCompleteObserver(ScanFaceCompleteObserver observer) {
        scanFaceObservers.remove(observer);
    }

    // A feature's room closes: its panel goes, then the next step runs.
    public void closeFeatureRoom(Runnable next) {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
        }
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
        next.run();
    }

    // Trying a feature before buying it needs a purchase this build can't make, so it fails.
    public Completable unlockTryLook() {
        return Completable.error(new IllegalStateException("Trying a look needs a purchase."));
    }

    // The looks take the bottom of the page, in place of the panel shown.
    public void showLooksPanel() {
        getSupportFragmentManager().beginTransaction().replace(R.id.editViewPanelBottom, new MakeupLooksBottomToolbar()).commitAllowingStateLoss();
        setBottomPanelVisible(true);
    }

    // A look was renamed: the looks shown take the new name.
    // A look put on the photo from outside the looks toolbar (the adviser's try-look list): the
    // toolbar's undo, compare and save follow it.
    public void onLookApplied(BeautifierTaskInfo info) {
        refreshToolbar();
    }

    public void onLookRenamed(String lookGuid) {
        Fragment bottom = getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
        if (bottom instanceof MakeupLooksBottomToolbar) {
            ((MakeupLooksBottomToolbar) bottom).reloadLooks();
        }
    }

    // Opens a feature of the makeup (e.g. one a look's detail lists) for the user to change.
    public void openMakeupFeature(MakeupMode makeupMode, BeautyMode beautyMode, String itemGuid) {
        StatusManager.getInstance().setMakeupMode(makeupMode, true);
        StatusManager.getInstance().setBeautyMode(beautyMode);
        setUiEnabled(true);
    }

    /**
     * The long-press menu of a look: keep it as a favourite (or no longer, for a favourite) and,
     * when actions has LOOK_ACTIONS_ALL, see its detail. Without it (LOOK_ACTION_FAVORITE) only
     * the favourite is offered.
     */
    public void showLookActionDialog(boolean favorite, int actions, final LookActionListener listener) {
        final boolean withDetail = (actions & LOOK_ACTIONS_ALL) != 0;
        String favoriteLabel = getString(favorite ? R.string.looks_action_remove_favorite : R.string.looks_action_add_favorite);
        CharSequence[] labels = withDetail ? new CharSequence[] {favoriteLabel, getString(R.string.looks_action_detail)} : new CharSequence[] {favoriteLabel};
        new AlertDialog.Builder(this)
                .setItems(labels, (dialog, which) -> {
                    if (which == 0) {
                        listener.onFavoriteAction();
                    } else {
                        listener.onDetailAction();
                    }
                })
                .setOnCancelListener(dialog -> listener.onCancelAction())
                .show();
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
        if (!active) {
            EditingSessionPanel.CloseCallback callback = this.closeCallback;
            this.closeCallback = EditingSessionPanel.CloseCallback.NOOP;
            callback.close();
        }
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

    /**
     * Saves the result as a new photo, then shows the result page: the collages of the photo
     * before and after, to save or share. A failed save leaves the editor as it was.
     */
    protected void onSave() {
        setBusy(true);
        FutureUtils.addCallback(Exporter.export(this.imageId, null, ViewEngine.getInstance().getExportParams(this.imageId)),
                new FutureCallback<Exporter.ExportResult>() {
                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        setBusy(false);
                        if (!ActivityUtils.isAlive(EditViewActivity.this)) {
                            return;
                        }
                        Globals.getInstance().setLastSavedImageId(result.getImageId());
                        // The result page's collages take the before and after photos from here; in consultation
                        // mode refresh takes the live camera's picture, so the edited photo is stored, as the
                        // consultation editor's save does.
                        if (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit.isConsultationMode()) {
                            EventUnit.storeCurrentCollage();
                        } else {
                            EventUnit.refresh();
                        }
                        DataEditCenter editData = StatusManager.getInstance().getDataEditCenter();
                        String lookGuid = editData != null ? editData.getLookGuid() : null;
                        EventUnit.showSaveMyLookDialog(EditViewActivity.this,
                                TextUtils.isEmpty(lookGuid) ? PanelDataCenter.LookType.NONE : PanelDataCenter.getLookType(lookGuid),
                                SaveMyLookCollageShareDialog.Mode.NORMAL, null);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        setBusy(false);
                        Log.e("EditViewActivity", "save failed", t);
                        ToastUtils.show(getString(R.string.more_error));
                    }
                });
    }

    // The favourite button turns on once the look is saved, and stays on until the look changes.
    void onCustomLookSaved() {
        this.customLookSaved = true;
        View favorite = findViewById(R.id.editViewFavoriteBtn);
        if (favorite != null) {
            favorite.setActivated(true);
        }
    }

    public boolean isCustomLookSaved() {
        return this.customLookSaved;
    }

    // Rebuilds the toolbar for the photo's history, as a panel does once a step is saved or the
    // toolbar shows again.
    public void resetToolbar() {
        refreshToolbar();
    }

    // Redraws the toolbar for the current state: compare and save once the photo is shown, undo
    // while a step can be taken back, redo while one undo took can be brought back.
    public void refreshToolbar() {
        boolean hasImage = this.readyConditions.imageReady.isOpen();
        if (this.simpleToolbar) {
            updateSimpleToolbar(hasImage, hasImage);
        } else {
            ImageStateData state = StatusManager.getInstance().getImageState(this.imageId);
            updateToolbar(state.hasResultImage(), hasImage, state.canRedo(), hasImage && !this.busy);
        }
    }

    public void setQuickLaunchEnabled(boolean enabled) {
        this.quickLaunchEnabled = enabled;
    }

    public boolean isQuickLaunchEnabled() {
        return this.quickLaunchEnabled;
    }

    // Whether the looks may be opened from this page.
    public void setLookEnabled(boolean enabled) {
        this.lookEnabled = enabled;
    }

    public boolean isLookEnabled() {
        return this.lookEnabled;
    }

    // While busy, saving is off.
    // Palettes whose two-colour style the user made his own in this page.
    private final java.util.Set<String> customStyles = new java.util.HashSet<>();

    public boolean hasCustomStyle(String paletteGuid) {
        return this.customStyles.contains(paletteGuid);
    }

    public void setCustomStyle(String paletteGuid, boolean custom) {
        if (custom) {
            this.customStyles.add(paletteGuid);
        } else {
            this.customStyles.remove(paletteGuid);
        }
    }

    // The feature panel's area, hidden while a full screen tool (fine tune) works on the photo.
    public void setPanelVisibility(int visibility) {
        findViewById(R.id.editViewPanelBottom).setVisibility(visibility);
    }

    public void restorePanel() {
        setPanelVisibility(View.VISIBLE);
    }

    public void setControlsEnabled(boolean enabled) {
        setBusy(!enabled);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        setEnabled(R.id.editViewSaveBtn, !busy && this.readyConditions.imageReady.isOpen());
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBottomPanelVisible(boolean visible) {
        setVisible(R.id.editViewPanelBottom, visible);
    }

    // Shows or hides the parts of the editor the options name; parts left UNCHANGED stay as they
    // are. Their top toolbar, undo and redo are a panel's own, which the panels here don't have:
    // the editor's top toolbar, with its undo and redo, stays over the panels.
    public void showPanel(PanelOptions options) {
        setVisibility(R.id.editViewPanelTop, options.top);
        setVisibility(R.id.editViewPanelBottom, options.bottom);
        setVisibility(R.id.editViewPanelLeft, options.left);
        setVisibility(R.id.editViewPanelRight, options.right);
        setVisibility(R.id.panZoomViewer, options.center);
        setVisibility(R.id.editViewCompareBtn, options.compareVisibility);
    }

    public void setPanelOptions(PanelOptions options) {
        showPanel(options);
    }

    private void setVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null && visibility != PanelOptions.UNCHANGED) {
            view.setVisibility(visibility);
        }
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
     * The busy indicators of the editor's start: while it initialises, while a feature is launched
     * into, and while a panel opens.
     */
    public static final class BusySessions {
        public final BusySession.BusySessionHolder initSession = new BusySession.BusySessionHolder();
        public final BusySession.BusySessionHolder launchSession = new BusySession.BusySessionHolder();
        public final BusySession.BusySessionHolder panelSessions = new BusySession.BusySessionHolder();
    }

    /**
     * What the long-press menu of a look offers.
     */
    public interface LookActionListener {
        void onFavoriteAction();

        void onDetailAction();

        void onCancelAction();
    }

    /**
     * A panel of the editor: a fragment placed in the editor page, told when it comes on screen.
     */
    public abstract static class EditViewBase extends Fragment {
        // Null when the panel is not in an editor page.
        public EditViewActivity getEditView() {
            return getActivity() instanceof EditViewActivity ? (EditViewActivity) getActivity() : null;
        }

        // The panel has come on screen; it does nothing by default.
        public void onPanelShown() {
        }

        // The viewer of the editor page; null when the panel is not in one.
        public PanZoomViewer getViewer() {
            EditViewActivity editView = getEditView();
            return editView != null ? editView.getPanZoomViewer() : null;
        }

        // Guards the panel's buttons against double taps, shared with the page.
        public ClickDebouncer getClickBinder() {
            return getHostActivity().getClickDebouncer();
        }

        // The panel's own busy indicator, shown at once until the session closes.
        public BusySession startBusySession() {
            return createBusySession();
        }

        protected ClickGuard getClickGuard() {
            return getEditView().getClickGuard();
        }

        // The page the panel sits in.
        public EditViewActivity getPanelHost() {
            return getEditView();
        }

        // A busy indicator that shows at once and closes with the session.
        public BusySession createBusySession() {
            return getHostActivity().createBusySession(0L, 0);
        }

        public BusySession createBusySession(long delayMillis, int enterCount) {
            return getHostActivity().createBusySession(delayMillis, enterCount);
        }

        public BusySession openBusySession() {
            return getHostActivity().openBusySession();
        }

        public BusySession openBusySession(int enterCount) {
            return getHostActivity().createBusySession(0L, enterCount);
        }

        public BusySession showBusy() {
            return getHostActivity().showBusy();
        }

        public CompareController getCompareController() {
            return getEditView().getCompareController();
        }

        public EventBus getEventBus() {
            return getEditView().getEventBus();
        }

        // Renders the request's edit on the photo; the future gives the finished task.
        public ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.StylistRequest request) {
            return Stylist.getInstance().apply(request);
        }

        private BaseFragmentActivity getHostActivity() {
            return (BaseFragmentActivity) requireActivity();
        }
    }

    /**
     * The compare button and the panels that follow the photo's state: a new state shows its
     * result and is told to the panels still on screen.
     */
    public final class CompareController implements StatusManager.ImageStateObserver {
        private final List<ImageStateEvents.ImageStateListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ImageStateEvents.ImageStateListener listener) {
            this.listeners.add(listener);
        }

        public void setVisibility(int visibility) {
            EditViewActivity.this.setVisibility(R.id.editViewCompareBtn, visibility);
        }

        @Override
        public void onImageStateChanged(ImageStateChangedEvent event) {
            if (event.getImageId() != EditViewActivity.this.imageId) {
                return;
            }
            applyImageState(null);
            ImageStateData state = StatusManager.getInstance().getImageState(EditViewActivity.this.imageId);
            if (EditViewActivity.this.simpleToolbar) {
                refreshToolbar();
            } else {
                updateToolbar(state.hasResultImage(), state.hasResultImage(), state.canRedo(), !EditViewActivity.this.busy);
            }
            for (ImageStateEvents.ImageStateListener listener : this.listeners) {
                // A panel that was replaced hears nothing more.
                if (listener instanceof Fragment && !((Fragment) listener).isAdded()) {
                    this.listeners.remove(listener);
                    continue;
                }
                listener.onImageStateChanged(event);
            }
        }
    }

    /**
     * Whether the viewer is laid out and the photo is loaded. A subclass may close them again
     * while it swaps its own views in.
     */
    public static final class ReadyConditions {
        public final Condition viewerReady = new Condition();
        public final Condition imageReady = new Condition();

        public boolean isReady() {
            return this.viewerReady.isOpen() && this.imageReady.isOpen();
        }
    }

    public static final class Condition {
        private volatile boolean open;

        public void open() {
            this.open = true;
        }

        public void close() {
            this.open = false;
        }

        public boolean isOpen() {
            return this.open;
        }
    }

    /**
     * Drops taps that come within half a second of the last one it let through, so a double tap
     * doesn't run an action twice.
     */
    public static final class ClickGuard {
        private static final long INTERVAL_MS = 500L;
        private long lastClick;

        public View.OnClickListener wrap(final View.OnClickListener listener) {
            return v -> {
                long now = SystemClock.elapsedRealtime();
                if (now - this.lastClick < INTERVAL_MS) {
                    return;
                }
                this.lastClick = now;
                listener.onClick(v);
            };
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
