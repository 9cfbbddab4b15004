/*
 * An abstract base for the edit page's feature panels: it ties the panel's lifecycle to the shared
 * editor state in EditorFacade's status manager and to the Stylist. onActivityCreated sets up the
 * toolbar buttons and the event bus, and subscribes to three signals on the main thread. onResume
 * may set up purchases, build a Template and run the subclass's prepare step once, using
 * skuDownloaded to remember that it ran. Renders go through applyStyle, which records the latest
 * future in taskFuture. A successful render reaches onBeautifyComplete, which saves a GLOBAL image
 * state. The panel's editData is rebuilt from the session on each image state change and
 * registered with the status manager, so both refer to one object until saveEditData replaces it.
 * The nested legacy panel also listens to the kernel controller and pairs one busy session with an
 * optional pending task info that onTaskInfo completes.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.cyberlink.beautycircle.Intents;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DisposableHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureRoomOperationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.FaceChangeController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.FineTunePageController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImageStateEvents;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.PanZoomViewer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.face.FaceDataUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PanelOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.billing.PurchaseManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.TutorialHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.ToolbarController;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.network.status.NetworkResult;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.concurrent.Callable;

import w.BarrierView;
import w.TintableImageView;

/**
 * Subclasses supply getBeautyMode and fill in the empty hooks (prepare, onApplyRequested,
 * onReload, onPanelClosed, onPanelShownExtra, releaseViews, getPendingImageState) to add what a
 * feature needs.
 */
public abstract class EditingSessionPanel
        extends EditViewActivity.EditViewBase
        implements DisposableHolder,
        ImageStateEvents.ImageStateListener,
        SkuUnit2.VisibilityListener,
        SkuUnit2.SkuUnitCallback,
        StyleTaskSource,
        BasePanel {
    /*default*/ProductItemInfoUnit productInfoUnit;
    private static final String TAG = "EditingSessionPanel";
    /**
     * Collects every subscription made in onActivityCreated and onResume. onDestroy disposes them
     * all, and under RxJava's CompositeDisposable rules anything added after that is disposed at
     * once.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Null until onResume's prepareTemplate runs for a mode with a general setting;
     * prepareTemplates and loadSku pass whatever it holds at that moment.
     */
    private Template template;
    /**
     * Set by markLoaded once prepare completes. While it is true, a later resume only calls
     * applyAndRefresh instead of rebuilding the template. markSkuNotDownloaded clears it.
     */
    private boolean skuDownloaded;
    /**
     * Replaced by initEditData on construction and on each image state change, so it follows the
     * session of the image that is current at that moment.
     */
    private DataEditCenter editData;
    private TintableImageView compareButton;
    private DataEditCenter pendingEditData;
    /**
     * Starts as a completed future holding null, so getTaskFuture and saveStyleForExport return a
     * done future before the panel has rendered anything.
     */
    private ListenableFuture<BeautifierTaskInfo> taskFuture = Futures.immediateFuture(null);

    /**
     * Run after applyCurrentStyle succeeds; it tears down the session, the Stylist and the Venus
     * state through the legacy reset below.
     */
    static void resetEditorState() {
        resetEditorStateLegacy();
    }

    /**
     * Reads the session of the status manager's current image id when the panel is constructed.
     * Both fields are built from that session's edit center, but only editData is registered with
     * the status manager.
     */
    public EditingSessionPanel() {
        SessionState session = getSessionState();
        pendingEditData = new DataEditCenter(session.getEditCenter());
        initEditData(session);
    }

    @Override
    public void addDisposable(io.reactivex.disposables.Disposable handle) {
        disposables.add(handle);
    }

    @Override
    public void removeDisposable(io.reactivex.disposables.Disposable handle) {
        disposables.remove(handle);
    }

    @Override
    public void onDestroy() {
        if (productInfoUnit != null) {
            productInfoUnit.release();
        }
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * The generic result is an unchecked cast, so asking for the wrong view type fails with a
     * ClassCastException at the caller's assignment rather than here.
     */
    public final <V extends View> V findView(int id) {
        return ActivityHelper.findView(getView()).findViewById(id);
    }

    public abstract BeautyMode getBeautyMode();

    /**
     * Passed to Template.create only when the activity supplies no template; panels with sub-types
     * override it.
     */
    public ItemSubType getItemSubType() {
        return ItemSubType.NONE;
    }

    public final DataEditCenter getEditData() {
        return editData;
    }

    /**
     * Builds a new DataEditCenter from the session's edit center and registers that same object
     * with the status manager, so the panel and the status manager share it until saveEditData
     * registers a different copy.
     */
    private void initEditData(SessionState session) {
        DataEditCenter sessionState = session.getEditCenter();
        editData = new DataEditCenter(sessionState);
        EditorFacade.statusManager.setDataEditCenter(editData);
    }

    /**
     * The status manager is enabled before any listener is added, and the Stylist mode is reset to
     * UNDEFINED after the panel registers; resetStylist later sets the panel's own mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EditorFacade.statusManager.setEnabled(true);

        getCompareController().addListener(this);
        setupCompareAndManualButtons();
        setupHelpButton();
        setupNewColorPicker();
        setupColorPickerButton();
        setupQuickLaunch();
        // Paired with the unregister in onDestroyView.
        getEventBus().register(this);
        registerPanel();
        Stylist.setBeautyMode(BeautyMode.UNDEFINED);

        YMKApplyBaseEvent.reportApply();
        TutorialHelper.getLoader().load(RxSchedulers2.background());

        // The three subscriptions below observe on the main thread because their handlers touch
        // views and the shared editor state; each is disposed with the panel in onDestroy.
        addDisposable(getEditView()
                .faceChangeSignal()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (io.reactivex.functions.Consumer<FaceChangeController.Source>) this::onFaceChangeSource,
                        RxSchedulers.errorHandler
                ));

        // Every network result re-applies, whatever its content, through applyAndRefresh and so
        // through the onApplyRequested hook.
        addDisposable(LookNetworkTasks.load()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (io.reactivex.functions.Consumer<NetworkResult>) this::onNetworkResult,
                        RxSchedulers.errorHandler
                ));

        addDisposable(getEditView()
                .fineTuneSignal()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (io.reactivex.functions.Consumer<FineTunePageController.Source>) this::onFineTuneSource,
                        RxSchedulers.errorHandler
                ));
    }

    /**
     * Only the switch-face button counts. It replays the current image state into this panel with
     * FACE_CHANGED, which rebuilds editData and refreshes the compare button.
     */
    private void onFaceChangeSource(FaceChangeController.Source source) throws Exception {
        if (source == FaceChangeController.Source.SWITCH_FACE_BUTTON) {
            notifyStateChanged(ImageStateChangedEvent.ActionDirection.FACE_CHANGED);
        }
    }

    private void onNetworkResult(NetworkResult result) throws Exception {
        applyAndRefresh();
    }

    /**
     * Only CLOSE from the fine-tune page reaches the onPanelClosed hook; other sources are
     * ignored.
     */
    private void onFineTuneSource(FineTunePageController.Source source) throws Exception {
        if (source == FineTunePageController.Source.CLOSE) {
            onPanelClosed();
        }
    }

    /**
     * The resume chain runs checkGeneralSetting and the flatMap on the main thread. Its Boolean is
     * discarded by ignoreElement, and the chain is gated by a hang-up transformer keyed on this
     * panel. It ends in onResumeCompleted or in logResumeError.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Closed by doFinally whether the chain completes, fails or is disposed, so the busy
        // indicator cannot outlive this resume.
        final BusySession busy = createBusySession();
        addDisposable(Single
                .fromCallable((Callable<Boolean>) this::checkGeneralSetting)
                .flatMap(new Function<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> apply(Boolean needLoad) {
                        // A mode without a general setting skips purchase setup and template work
                        // entirely, so on a first resume template stays null.
                        if (!needLoad) {
                            return Single.just(true);
                        }

                        // Java evaluates prepareTemplate() as this expression is built, so the
                        // template is created (or applyAndRefresh runs) before the purchase setup
                        // completes. Only the returned Completable is subscribed after it.
                        return PurchaseManager
                                .initialize()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .andThen(prepareTemplate())
                                .toSingleDefault(true);
                    }

                    // On the first resume it builds the template and runs the prepare hook; on
                    // later resumes, while skuDownloaded is still true, it only re-applies the
                    // current style.
                    io.reactivex.Completable prepareTemplate() {
                        if (skuDownloaded) {
                            applyAndRefresh();
                            return io.reactivex.Completable.complete();
                        }

                        template = createTemplate();

                        // markLoaded runs only when prepare completes. If prepare fails,
                        // skuDownloaded stays false and the next resume tries again.
                        return prepare(template).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(this::markLoaded);
                    }

                    // Once loading completes, download-use is enabled and refreshed for this
                    // activity, and SkuTemplateUtils is marked ready.
                    private void markLoaded() throws Exception {
                        skuDownloaded = true;
                        DownloadUseUtils.setEnabled(true);
                        DownloadUseUtils.refresh(getActivity());
                        SkuTemplateUtils.setReady(true);
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .ignoreElement()
                .compose(RxHangUpCompletable.of(AccessChecker.forPanel(this)))
                .doFinally(busy::close)
                .subscribe(
                        this::onResumeCompleted,
                        EditingSessionPanel::logResumeError
                ));
    }

    private Boolean checkGeneralSetting() throws Exception {
        return getBeautyMode().hasGeneralSetting();
    }

    /**
     * Telling the SKU listener of the resume pairs with onPause telling it of the pause. The analytics flush is
     * deferred through Globals.runDeferred instead of running inline.
     */
    private void onResumeCompleted() throws Exception {
        getSkuListener().onResume();
        Globals.runDeferred(EditingSessionPanel::flushEvents);
    }

    private static void flushEvents() {
        YMKFeatureRoomOperationEvent.flush();
        YMKSavingPageEvent.flush();
    }

    /**
     * Receives an error from any step of the resume chain; the busy session is still closed by
     * doFinally.
     */
    private static void logResumeError(Throwable e) throws Exception {
        Log.e(TAG, "onResume()", e);
    }

    @Override
    public void onPause() {
        // The SKU listener hears the pause before the fragment's own onPause runs.
        getSkuListener().onPause();
        super.onPause();
    }

    /**
     * Depends on the template field, which is assigned only in onResume's prepareTemplate when the
     * mode has a general setting. Before that it is null. Emits on the main thread.
     */
    protected final Single<Boolean> prepareTemplates(final SkuUnit2 unit) {
        return SkuTemplateUtils.prepare(getActivity(), template, getBeautyMode())
                .toSingleDefault(true)
                .flatMap((Function<Boolean, SingleSource<? extends Boolean>>) aBoolean -> loadSku(unit, aBoolean))
                // The panel goes on with its views, on the main thread; its SKU panel lists the
                // feature's SKUs.
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(found -> unit.showSeries(getActivity(), getView()));
    }

    /**
     * The Boolean is ignored; toSingleDefault makes it true in every case. unit.load reads the
     * template field at subscription time.
     */
    private SingleSource loadSku(SkuUnit2 unit, Boolean aBoolean) throws Exception {
        return unit.load(template);
    }

    /**
     * A template carried by the activity wins. Otherwise one is built from the current session,
     * the panel's beauty mode and its item sub-type.
     */
    private Template createTemplate() {
        Template template = Template.fromActivity(getActivity());

        if (template == null) {
            return Template.create(getSessionState(), getBeautyMode(), getItemSubType());
        }
        return template;
    }

    /**
     * The base completes at once, so markLoaded follows right away; the legacy panel routes this
     * to loadPanel.
     */
    protected io.reactivex.Completable prepare(Template template) {
        return io.reactivex.Completable.complete();
    }

    /**
     * After this, the next resume of a mode with a general setting rebuilds the template and runs
     * prepare again instead of only re-applying.
     */
    public final void markSkuNotDownloaded() {
        skuDownloaded = false;
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> applyCurrentStyle() {
        prepareStylist(getEditData(), FaceDataUnit.SessionType.GLOBAL);
        pendingEditData = null;

        final BusySession busy = createBusySession();
        // On success it closes the busy session, tells the SKU listener the style was applied,
        // resets the whole editor state and then runs the onApplyFinished hook, in that order.
        // Failure and cancellation only close the busy session.
        FutureCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((BeautifierTaskInfo) o);
            }

            public void handleResult(BeautifierTaskInfo result) {
                busy.close();
                getSkuListener().onApplied();
                resetEditorState();
                onApplyFinished();
            }

            @Override
            public void onFailure(Throwable thr) {
                super.onFailure(thr);
                busy.close();
            }

            @Override
            public void onCancelled() {
                busy.close();
            }
        }.asFuture();

        ImageStateInfo info = getPendingImageState();
        if (info != null) {
            // The beautify task gets a default task info, and the callback runs on the main
            // thread.
            return FutureUtils.submit(EditorFacade.submitBeautifyTask(info, BeautifierTaskInfo.builder().withDefaults().build()), callback, CallingThread.MAIN);
        }

        // Synchronous path: the success handler, including the editor reset, runs before the
        // caller even receives the completed null future.
        callback.onSuccess(null);
        return Futures.immediateFuture(null);
    }

    protected void onApplyFinished() {

    }

    // The cover over the page while a list of the panel is in delete mode; null when there is none.
    private BarrierView barrier;

    /**
     * Covers the page: the listener hears each touch and whether it fell on the target view; a
     * touch elsewhere takes the focus away from the list.
     */
    protected void attachBarrier(View target, BarrierView.OnFocusChangeListener listener) {
        // Removing any earlier cover first keeps at most one barrier on the page. The target's
        // screen rectangle becomes the region: a 200×80 view at screen point (40, 300) gives the
        // rect (40, 300, 240, 380). The cover is added to the window's decor view at full size, so
        // it spans the whole window.
        detachBarrier();
        final ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
        barrier = new BarrierView(getActivity());
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        barrier.setTargetRegion(new android.graphics.Rect(at[0], at[1], at[0] + target.getWidth(), at[1] + target.getHeight()));
        barrier.setOnFocusChangeListener(listener);
        root.addView(barrier, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void detachBarrier() {
        // Removes the cover from whatever parent holds it, and clearing the field makes
        // isSkuEditing report false even when the cover had no parent.
        if (barrier != null && barrier.getParent() != null) {
            ((ViewGroup) barrier.getParent()).removeView(barrier);
        }
        barrier = null;
    }

    // Closes the page's spinner, whatever busy sessions are still open.
    protected void hideBusyIndicator() {
        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity.Support.hideProgress(getActivity());
    }

    // A list is in delete mode while the cover is up.
    protected boolean isSkuEditing() {
        return barrier != null;
    }

    // A SKU unit of the panel asks for its selection to be shown again: the panel reloads.
    @Override
    public void onStepChanged(SkuUnit2 unit, int step) {
        onReload();
    }

    /**
     * Hook for onStepChanged; the base does nothing.
     */
    protected void onReload() {
    }

    // The stylist works with the SKU item the unit shows.
    protected void syncSeries(SkuUnit2 unit) {
        Stylist.getInstance().setSkuItem(unit.getSelectedItem());
    }

    // The panel's strength bars are put away (say, while "none" is chosen).
    protected void hideSubPanels() {
        // INVISIBLE keeps the bars' layout space. A missing root view or bar is skipped.
        for (int id : new int[]{R.id.primarySeekBarUnit, R.id.secondarySeekBarUnit}) {
            View bar = getView() != null ? getView().findViewById(id) : null;
            if (bar != null) {
                bar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A non-null state makes applyCurrentStyle submit a beautify task; null makes it finish
     * synchronously.
     */
    protected ImageStateInfo getPendingImageState() {
        return null;
    }

    /**
     * Reached through applyAndRefresh, on every network result and on each resume after the SKUs
     * were loaded.
     */
    protected void onApplyRequested() {
    }

    // Runs last when the panel comes on screen, for what a feature panel adds to it.
    protected void onPanelShownExtra() {
    }

    @Override
    public void onPanelShown() {
        // The toolbar is reset and the compare control shown before the image is reloaded; the
        // subclass hook runs last so it can override any of these.
        super.onPanelShown();
        getEditView().resetToolbar();
        getCompareController().setVisibility(View.VISIBLE);
        resetImageViewer();
        onPanelShownExtra();
    }

    protected void onPanelClosed() {
    }

    /**
     * Without an activity nothing is reloaded. forceReload makes the viewer read the curView
     * buffer again instead of keeping what it shows.
     */
    private void resetImageViewer() {
        if (getActivity() == null) {
            return;
        }

        // The same view is used both as an ImageViewer and, for refresh, as a PanZoomViewer.
        ImageViewer viewer = (ImageViewer) getActivity().findViewById(R.id.panZoomViewer);
        ((PanZoomViewer) viewer).refresh();
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.forceReload = true;
        viewer.load(ImageLoader.BufferName.curView, options);
    }

    /**
     * A no-op in the base. The legacy panel joins the kernel controller here; it is called from
     * onActivityCreated and from the close callback.
     */
    @Deprecated
    void registerPanel() {
    }

    @Deprecated
    void unregisterPanel() {
    }

    // The panel's views go: what a panel set up on them (or on the page) is undone here.
    protected void releaseViews() {
    }

    /**
     * releaseViews runs first, while the panel's views still exist, then the event bus and kernel
     * registrations are removed before the fragment tears down its view.
     */
    @Override
    public void onDestroyView() {
        releaseViews();
        getEventBus().unregister(this);
        unregisterPanel();
        super.onDestroyView();
    }

    /**
     * Applies the same panel options that resetToolbarState uses: compare and manual shown; top
     * toolbar, undo and redo hidden. The compare button forwards its touches to the edit view's
     * shared touch listener.
     */
    private void setupCompareAndManualButtons() {
        PanelOptions options = new PanelOptions.PanelOptionsBuilder()
                .setTopToolbarVisibility(View.GONE)
                .setCompareVisibility(View.VISIBLE)
                .setManualVisibility(View.VISIBLE)
                .setUndoVisibility(View.GONE)
                .setRedoVisibility(View.GONE)
                .build();
        getEditView().setPanelOptions(options);

        compareButton = findView(R.id.editingCompareButton);
        compareButton.setOnTouchListener(getEditView().touchListener);
        updateCompareButton();

        findView(R.id.editingManualButton).setOnClickListener(getClickBinder().wrap(this::onManualClicked));

        getEditView().refreshToolbar();
    }

    /**
     * The close callback's setup hides the panel and unregisters it at click time; it comes back
     * only when the edit view calls close.
     */
    private void onManualClicked(View view) {
        getEditView().setCloseCallback(createCloseCallback());
    }

    /**
     * Does nothing before the compare button is set up; it is enabled only while the current edit
     * data allows compare.
     */
    private void updateCompareButton() {
        if (compareButton != null) {
            compareButton.setVisibility(View.VISIBLE);
            compareButton.setEnabled(EditorFacade.getCurrentEditData().isCompareEnabled());
        }
    }

    /**
     * A single colour is wrapped as a state list, so the button has the same tint in every state.
     */
    public void setCompareColor(int color) {
        if (compareButton != null) {
            compareButton.setColorFilter(ColorStateList.valueOf(color));
        }
    }

    public void setCompareTint(ColorStateList colors) {
        if (compareButton != null) {
            compareButton.setColorFilter(colors);
        }
    }

    /**
     * The button stays as laid out unless it exists and the tutorial for this panel's key should
     * be shown.
     */
    protected void setupHelpButton() {
        View view = findView(R.id.helpToBc);
        if (view != null && TutorialHelper.shouldShow(getTutorialKey())) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(getClickBinder().wrap(this::onHelpClicked));
        }
    }

    /**
     * The help flag is set and the HELP event reported before the tutorial link opens.
     */
    private void onHelpClicked(View view) {
        EditViewActivity.helpOpened = true;
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HELP).report();
        Uri uri = TutorialHelper.getUri(getTutorialKey());
        Intents.openUri(getActivity(), uri, null, null);
    }

    /**
     * Help and the button area are shrunk to 0×0 rather than hidden, so later visibility changes
     * from onVisibilityChanged still leave them taking no space.
     */
    private void setupNewColorPicker() {
        if (ConsultationFlags.current.isNewColorPicker()) {
            ((ViewStub) findView(R.id.editingNewColorPickerButtonContainerStub)).setVisibility(View.VISIBLE);
            findView(R.id.editingNewColorPickerCloseButton).setOnClickListener(this::onColorPickerClose);

            for (View view : ViewGroupHelper.findViews(getView(), R.id.helpToBc, R.id.editingButtonArea)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = 0;
                params.width = 0;
                view.setLayoutParams(params);
            }
        }
    }

    private void onColorPickerClose(View view) {
        ColorPickerUnit.close(getEditView());
    }

    /**
     * The older picker stub is inflated only when a picker is available and the new picker is not
     * in use, so at most one of the two picker setups shows its button.
     */
    private void setupColorPickerButton() {
        if (ConsultationFlags.current.isColorPickerAvailable() && !ConsultationFlags.current.isNewColorPicker()) {
            ((ViewStub) findView(R.id.editingColorPickerButtonStub)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two flags are set. Quick launch needs the preference on and a supported beauty mode; looks
     * also need modified edit data. With the preference on, a supported mode and nothing changed,
     * quick launch is on and looks are off.
     */
    private void setupQuickLaunch() {
        DataEditCenter editData = EditorFacade.getCurrentEditData();
        boolean quickLaunchEnabled = !QuickLaunchPreferenceHelper.QuickLaunchSettings.isDisabled() && editData.isModified();

        getEditView().setQuickLaunchEnabled(isQuickLaunchVisible());
        getEditView().setLookEnabled(quickLaunchEnabled);
    }

    protected String getTutorialKey() {
        return TutorialHelper.getKey(getBeautyMode());
    }

    /**
     * The panel is unregistered and its root hidden when the callback is created, not when it
     * closes.
     */
    private CloseCallback createCloseCallback() {
        unregisterPanel();
        ActivityHelper.findView(getView()).setVisibility(View.GONE);

        return new CloseCallback() {
            @Override
            public void close() {
                // If the activity or this panel no longer passes its access check, close does
                // nothing and the panel stays hidden.
                if (!AccessChecker.combine(AccessChecker.forActivity(getActivity()), AccessChecker.forPanel(EditingSessionPanel.this)).pass()) {
                    return;
                }

                // Replays the current image state as APPLY, then re-registers the panel and shows
                // it and the compare control again.
                notifyStateChanged(ImageStateChangedEvent.ActionDirection.APPLY);
                registerPanel();
                ActivityHelper.findView(getView()).setVisibility(View.VISIBLE);
                getCompareController().setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The info unit is created once, bound to the panel's root, and reused by later calls;
     * onDestroy releases it. It is shown before the new product loads.
     */
    protected void loadProduct(String sku, String category) {
        if (productInfoUnit == null) {
            productInfoUnit = new ProductItemInfoUnit(getBeautyMode(), ActivityHelper.findView(getView()));
        }

        showProductInfo();

        productInfoUnit.loadProduct(sku, category);
    }

    /**
     * The unit's SKU category is passed as the category; showSkuTextProduct passes the metadata's
     * sub-type instead.
     */
    protected void showSkuProduct(SkuUnit2 unit) {
        loadProduct(unit.getSkuMetadata().getGuid(), unit.getSkuCategory());
    }

    protected void showSkuTextProduct(SkuUnit2 unit) {
        loadProduct(unit.getSkuMetadata().getGuid(), unit.getSkuMetadata().getSubType());
    }

    /**
     * With no variant the category is an empty string.
     */
    protected void showProduct(String sku, SkuMetadata.Variant variant) {
        loadProduct(sku, variant != null ? variant.getName() : "");
    }

    /**
     * Shows the item info when either the item or the text info is hidden; before any product was
     * loaded there is no unit and nothing happens.
     */
    protected void showProductInfo() {
        if (productInfoUnit != null) {
            if (productInfoUnit.isItemInfoVisible() == false ||
                    productInfoUnit.isTextInfoVisible() == false) {
                productInfoUnit.showItemInfo();
            }

        }
    }

    protected void hideProductInfo() {
        if (productInfoUnit != null) {
            productInfoUnit.hideItemInfo();
        }
    }

    protected void hideTextPanel() {
        if (productInfoUnit != null) {
            productInfoUnit.hideTextInfo();
        }
    }

    /**
     * Rebuilds editData from the event's session and registers it, then decides whether the
     * Stylist's mode resets and refreshes the compare button's enabled state.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        initEditData(event.getSessionState());
        handleStylistReset(event);
        updateCompareButton();
    }

    /**
     * Only default beauty panels, or events that ask for a full refresh, reset the Stylist's mode
     * to UNDEFINED.
     */
    private void handleStylistReset(ImageStateChangedEvent event) {
        if (this instanceof DefaultBeautyPanel || event.isFullRefresh()) {
            Stylist.setBeautyMode(BeautyMode.UNDEFINED);
        }
    }

    protected final void resetStylist() {
        Stylist.setBeautyMode(getBeautyMode());
    }

    /**
     * The panel's controls take the opposite state to the SKU unit. A shown unit makes the button
     * area and toolbar INVISIBLE, takes help out with GONE and hides the product info; a hidden
     * unit brings all of them back.
     */
    @Override
    public void onVisibilityChanged(SkuUnit2 unit, int visibility) {
        int targetVisibility = visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        ViewGroupHelper.findViews(getView(), R.id.editingButtonArea).setVisibility(targetVisibility);
        setToolbarVisibility(targetVisibility);

        View view = findView(R.id.helpToBc);
        if (view != null && TutorialHelper.shouldShow(getTutorialKey())) {
            view.setVisibility(targetVisibility == View.INVISIBLE ? View.GONE : targetVisibility);
        }

        if (targetVisibility == View.INVISIBLE) {
            hideProductInfo();
        } else {
            showProductInfo();
        }
    }

    /**
     * When the detail button exists, showing calls resetToolbar instead of setting the detail
     * visibility directly. Quick launch is enabled only while the toolbar is shown and the
     * quick-launch conditions hold.
     */
    private void setToolbarVisibility(int visibility) {
        EditViewActivity activity = getEditView();

        if (activity.findViewById(R.id.EditViewDetailBtn) != null) {
            if (visibility != View.VISIBLE) {
                activity.setDetailVisibility(visibility);
            } else {
                activity.resetToolbar();
            }
        }

        View topToolbar = activity.findViewById(R.id.topToolBar);
        if (topToolbar != null) {
            topToolbar.setVisibility(visibility);
        }

        activity.setQuickLaunchEnabled(visibility == View.VISIBLE && isQuickLaunchVisible());
    }

    private boolean isQuickLaunchVisible() {
        return !QuickLaunchPreferenceHelper.QuickLaunchSettings.isDisabled() && DataEditCenter.isSupported(getBeautyMode());
    }

    /**
     * Clears the activity's busy state; onBeautifyComplete calls it when a render finishes.
     */
    protected final void disableEditing() {
        getEditView().setBusy(false);
    }

    /**
     * Builds an event from the current image's state and hands it only to this panel's
     * onImageStateChanged; nothing else receives it.
     */
    private void notifyStateChanged(ImageStateChangedEvent.ActionDirection direction) {
        long id = EditorFacade.statusManager.getImageId();
        ImageStateData data = EditorFacade.statusManager.getImageState(id);
        onImageStateChanged(new ImageStateChangedEvent(id, data.getSession(), data.getEditData(), direction));
    }

    /**
     * Registers a non-temporary copy of editData with the status manager. It is saved to the look
     * when modified or when the mode asks for it. The panel's own editData field keeps the old
     * object until the next state change.
     */
    private void saveEditData() {
        DataEditCenter editData = new DataEditCenter(getEditData());
        editData.setTemporary(false);
        editData.setSaveToLook(editData.isModified() || getBeautyMode().shouldBeSavedToLook());
        EditorFacade.statusManager.setDataEditCenter(editData);
    }

    protected void refreshToolbarOverlay() {
        getEditView().resetToolbar();
    }

    /**
     * Stops when the activity or panel fails its check or the render cannot be saved. The GLOBAL
     * state save reports back on the main thread through the same access filter; success refreshes
     * the toolbar and compare button, and failure is only logged.
     */
    protected final void saveGlobalHistory(BeautifierTaskInfo info) {
        ActivityUtils.HangUpFilter filter = AccessChecker.combine(AccessChecker.forActivity(getActivity()), AccessChecker.forPanel(this));
        if (!filter.pass() || !info.isSaveable()) {
            return;
        }

        saveEditData();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((ImageStateInfo) o);
            }

            public void handleResult(ImageStateInfo result) {
                refreshToolbarOverlay();
                updateCompareButton();
            }

            @Override
            public void onFailure(Throwable thr) {
                Log.e("SaveGlobalHistory", "save global history failed", thr);
            }
        };

        FutureUtils.submit(
                getEditView().saveImageState(false, ImageStateInfo.builder().setType(ImageStateInfo.Type.GLOBAL)),
                AccessChecker.guard(filter, (FutureCallback) callback),
                CallingThread.MAIN);
    }

    @Deprecated
    public final long getCurrentImageId() {
        return EditorFacade.statusManager.getImageId();
    }

    @Deprecated
    public final SessionState getSessionState() {
        // The image id is read on every call, so the result follows whichever image is current at
        // that moment.
        long id = getCurrentImageId();
        return EditorFacade.statusManager.getImageState(id).getSession();
    }

    private void applyAndRefresh() {
        onApplyRequested();
    }

    /**
     * Order matters: the Venus session type is set first, then the Stylist is activated,
     * initialized, allowed to apply and update, and finally given the edit data.
     */
    private static void prepareStylist(DataEditCenter editData, FaceDataUnit.SessionType type) {
        VenusHelper.setSessionType(type);
        Stylist stylist = Stylist.getInstance();
        Stylist.setSessionActive(true);
        stylist.initialize();
        stylist.setApplyEnabled(true);
        stylist.setUpdateEnabled(true);
        Stylist.setEditData(editData);
    }

    /**
     * Resets the status session first, then clears, releases and resets the Stylist, re-enables
     * the status manager, and resets the Venus state and toolbar last.
     */
    @Deprecated
    private static void resetEditorStateLegacy() {
        EditorFacade.statusManager.resetSession();
        Stylist.getInstance().clearBuffers();
        Stylist.getInstance().release();
        Stylist.reset();
        EditorFacade.statusManager.setEnabled(true);

        VenusHelper.getInstance().reset();
        resetToolbarState();
    }

    @Deprecated
    private static void resetToolbarState() {
        ToolbarController.ToolbarOptions toolbarOptions = new ToolbarController.ToolbarOptions();
        toolbarOptions.showBack = true;
        toolbarOptions.showCompare = true;
        toolbarOptions.showUndo = false;
        toolbarOptions.showApply = true;

        PanelOptions options = new PanelOptions.PanelOptionsBuilder()
                .setTopToolbarVisibility(View.GONE)
                .setCompareVisibility(View.VISIBLE)
                .setManualVisibility(View.VISIBLE)
                .setUndoVisibility(View.GONE)
                .setRedoVisibility(View.GONE)
                .build();
        // Shows the panel with compare and manual visible and the top toolbar, undo and redo
        // hidden.
        StatusManager.showPanel(options);
    }

    @Override
    public final ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.StylistRequest request) {
        return applyStyle(request, defaultCallback);
    }

    /**
     * Each call replaces taskFuture, so getTaskFuture and saveStyleForExport see only the latest
     * render; the caller's callback is attached through FutureUtils.submit.
     */
    public final ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.StylistRequest request, FutureCallback<BeautifierTaskInfo> callback) {
        taskFuture = FutureUtils.submit(super.applyStyle(request), callback);
        return taskFuture;
    }

    // The render of the panel's last style; done at once when it has rendered none.
    @Override
    public ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
        return taskFuture;
    }

    // The panel's style as the photo is exported with it: the one it rendered last.
    public ListenableFuture<BeautifierTaskInfo> saveStyleForExport() {
        return taskFuture;
    }

    /**
     * Opens a busy session with 0, and the caller's callback still receives the result. This
     * wrapper closes the busy session when the task succeeds, fails or is cancelled.
     */
    public final void applyStyleSilently(Stylist.StylistRequest request, FutureCallback<BeautifierTaskInfo> callback) {
        final BusySession busy = openBusySession(0);
        // The caller's callback is attached inside applyStyle; the wrapper below only closes the
        // busy session.
        ListenableFuture<BeautifierTaskInfo> completion = applyStyle(request, callback);
        FutureUtils.submit(completion, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((BeautifierTaskInfo) o);
            }

            public void handleResult(BeautifierTaskInfo result) {
                busy.close();
            }

            @Override
            public void onFailure(Throwable thr) {
                busy.close();
            }

            @Override
            public void onCancelled() {
                busy.close();
            }
        });
    }

    /**
     * Success goes to onBeautifyComplete and failure is only logged. Cancellation sets the Stylist
     * back to this panel's beauty mode.
     */
    protected final FutureCallback<BeautifierTaskInfo> defaultCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            handleResult((BeautifierTaskInfo) o);
        }

        public void handleResult(BeautifierTaskInfo result) {
            onBeautifyComplete(result);
        }

        @Override
        public void onFailure(Throwable thr) {
            Log.e(TAG, "DEFAULT_APPLY_STYLE_HANDLER", thr);
        }

        @Override
        public void onCancelled() {
            resetStylist();
        }
    };

    /**
     * A render that finishes after the activity or panel stopped passing its check changes
     * nothing. Otherwise it clears the busy state, saves the global history and re-enables the
     * status manager.
     */
    protected final void onBeautifyComplete(BeautifierTaskInfo result) {
        boolean valid = AccessChecker.combine(AccessChecker.forActivity(getActivity()), AccessChecker.forPanel(this)).pass();
        if (!valid) {
            return;
        }
        disableEditing();
        saveGlobalHistory(result);
        EditorFacade.statusManager.setEnabled(true);
    }

    /**
     * The listener that hears resume, pause and applied; the base returns the NONE listener.
     */
    public SkuPanel.SkuPanelListener getSkuListener() {
        return SkuPanel.SkuPanelListener.NONE;
    }

    @Override
    public String toString() {
        return "EditingSessionPanel [myBeautyMode=" + getBeautyMode() + ", " +
                "SMBeautyMode=" + EditorFacade.statusManager.getBeautyMode() + "]";
    }

    /**
     * Copies the current image state's request into the view engine's source buffer for the
     * current image id. With no request nothing happens, and any throwable is logged and
     * swallowed.
     */
    protected static void restoreViewEngineBuffer() {
        try {
            ImageEditRequest request = EditorFacade.statusManager.getCurrentImageState().getCurrentRequest();
            if (request != null) {
                ViewEngine.getInstance().setSourceBuffer(EditorFacade.statusManager.getImageId(), request);
            }
        } catch (Throwable e) {
            Log.e(TAG, "restoreViewEngineBufferFromSession exception", e);
        }
    }

    /**
     * False when the activity fails its access check; otherwise true when either the HairCamMode
     * or the HairCamTab intent extra is set.
     */
    protected boolean isHairCamMode() {
        Activity activity = getActivity();
        if (!AccessChecker.forActivity(activity).pass()) {
            return false;
        }

        Intent intent = activity != null ? activity.getIntent() : null;
        return intent != null && (intent.getBooleanExtra("HairCamMode", false) ||
                intent.getBooleanExtra("HairCamTab", false));
    }

    /**
     * Registers with the kernel controller as a beautifier listener and holds at most one busy
     * session, optionally paired with the task info that should end it.
     */
    @Deprecated
    public static abstract class LegacyEditingSessionPanel extends EditingSessionPanel implements BeautifierManager.BeautifierListener {
        /**
         * Held from addBusySession until a matching onTaskInfo, releaseBusySession or
         * hideBusyIndicator closes it.
         */
        @Deprecated
        private BusySession busySession;
        /**
         * When set, only this exact task info ends the busy session; when null, any task info
         * does.
         */
        @Deprecated
        private BeautifierTaskInfo pendingTaskInfo;

        @Override
        void registerPanel() {
            EditorFacade.kernelController.addListener(this);
        }

        @Override
        void unregisterPanel() {
            EditorFacade.kernelController.removeListener(this);
        }

        // A legacy panel loads its SKU units for the template here.
        @Override
        protected io.reactivex.Completable prepare(Template template) {
            return loadPanel(template);
        }

        /**
         * Hook called from onResume's template preparation; it completes at once in this class.
         */
        protected io.reactivex.Completable loadPanel(Template template) {
            return io.reactivex.Completable.complete();
        }

        // The controls that change how the chosen item goes on: its strength bar and colour picker.
        protected final void hideApplyControls() {
            setApplyControlsVisibility(View.GONE);
        }

        protected final void showApplyControls() {
            setApplyControlsVisibility(View.VISIBLE);
        }

        /**
         * Uses GONE and covers the colour picker, unlike hideSubPanels, which hides both strength
         * bars with INVISIBLE. Missing views are skipped.
         */
        private void setApplyControlsVisibility(int visibility) {
            for (int id : new int[]{R.id.primarySeekBarUnit, R.id.colorPickerContainer}) {
                View view = getView() != null ? getView().findViewById(id) : null;
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }

        // The strength bar shows while the unit has an item chosen.
        protected final void updateSeekBarForUnit(SkuUnit2 unit) {
            View bar = getView() != null ? getView().findViewById(R.id.primarySeekBarUnit) : null;
            if (bar != null) {
                bar.setVisibility(unit.isNothingSelected() ? View.GONE : View.VISIBLE);
            }
        }

        // The item and pattern the panel applies, as the editor's status keeps them.
        protected final void updateSelection(String itemGuid, String patternGuid) {
            EditorFacade.statusManager.setPaletteGuid(itemGuid);
            EditorFacade.statusManager.setPatternGuid(patternGuid);
        }

        // The page is busy until the render's task info arrives, the returned handle is disposed
        // or the spinner is hidden.
        protected final io.reactivex.disposables.Disposable showBusyIndicator(int textResId) {
            // The session is stored with no pending task info, so the next task info closes it. If
            // one is already held, addBusySession closes this new one at once.
            BusySession busy = openBusySession();
            addBusySession(busy);
            return io.reactivex.disposables.Disposables.fromAction(busy::close);
        }

        // A hidden spinner ends the panel's busy session too, so the next render opens its own.
        @Override
        protected void hideBusyIndicator() {
            if (busySession != null) {
                busySession.close();
                busySession = null;
            }
            super.hideBusyIndicator();
        }

        @Deprecated
        public final void addBusySession(BusySession busySession) {
            addBusySession(busySession, null);
        }

        @Deprecated
        public final void addBusySession(BusySession busySession, BeautifierTaskInfo pendingTaskInfo) {
            // A second session while one is held is closed at once and reported, and the first
            // keeps ownership.
            if (this.busySession != null) {
                busySession.close();
                Log.reportBug("EditingSessionPanel#LegacyV50", "onBeautifierTaskStart : BUG! The previous tasks has not been done yet!", new IllegalStateException());
                return;
            }

            this.busySession = busySession;
            this.pendingTaskInfo = pendingTaskInfo;
            Log.trace("BusyDebug", "", new NotAnError("onBeautifierTaskStart"));
        }

        @Deprecated
        public final void releaseBusySession() {
            // The Stylist returns to the panel's beauty mode even when no session is held.
            resetStylist();
            if (busySession != null) {
                busySession.close();
                busySession = null;
            }
        }

        @Override
        @Deprecated
        public void onTaskInfo(BeautifierTaskInfo taskInfo) {
            // The comparison is by reference. With pending info A, an event carrying B is ignored;
            // A clears the pending info, completes the render and releases the busy session.
            BeautifierTaskInfo pendingTaskInfo = this.pendingTaskInfo;
            if (pendingTaskInfo != null && taskInfo != pendingTaskInfo) {
                return;
            }

            this.pendingTaskInfo = null;
            onBeautifyComplete(taskInfo);
            releaseBusySession();
        }
    }

    /**
     * An inner class, so each bridge belongs to one panel instance; a SKU update refreshes the
     * primary unit and then the secondary unit when there is one.
     */
    public abstract class SkuPanelBridge extends SkuPanel.SkuPanelCallback {
        @Override
        public void onSkuUpdated() {
            primaryUnit().refresh();
            if (secondaryUnit() != null) {
                secondaryUnit().refresh();
            }
        }

        @Override
        public void onSkuDismissed() {
        }

        public abstract SkuUnit2 primaryUnit();

        protected SkuUnit2 secondaryUnit() {
            return null;
        }
    }

    public interface CloseCallback {
        /**
         * A close callback that does nothing, for when no reaction to close is wanted.
         */
        CloseCallback NOOP = () -> {
        };

        void close();
    }

}
