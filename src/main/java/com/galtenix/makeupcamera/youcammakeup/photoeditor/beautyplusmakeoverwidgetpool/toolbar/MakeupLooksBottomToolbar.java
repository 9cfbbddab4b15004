package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LookApplyHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.MakeupDetailDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksItem;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The editor's looks: a row of the looks of the content set (the original look first, then the
 * favourites) and a slider for the strength of the look applied. A tap applies a look over the
 * photo, a long press offers to keep it as a favourite or to see its detail; a premium look stays
 * locked while the user hasn't paid.
 */
public class MakeupLooksBottomToolbar extends BottomToolbar {
    private static final YMKPrimitiveData.Look DEFAULT_LOOK = new YMKPrimitiveData.Look(LooksImageAdapter.ORIGINAL_LOOK);

    // The look applied last, at its strength, and the same look as its template defines it: the
    // slider scales the second into the first.
    DataEditCenter appliedLookData = new DataEditCenter();
    DataEditCenter baseLookData = new DataEditCenter();
    DataEditCenter appliedEditData;
    // The look the editor was opened to try (the "Guid" extra of a try-look link), if any.
    String initialLookGuid;
    final List<LooksItem> lookItems = new ArrayList<>();
    final LookDetailPanel lookDetailPanel = new LookDetailPanel();

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = mainHandler::post;
    private final PreviewController previewController = new PreviewController();
    private LooksImageAdapter looksAdapter;
    private RecyclerView looksList;
    private LookIntensitySlider slider;
    private LooksImageAdapter.Mode mode = LooksImageAdapter.Mode.ALL;
    // A tap-applied look waiting for its render; the slider's renders set the applied look themselves.
    private DataEditCenter pendingLook;
    private DataEditCenter pendingBaseLook;
    private boolean rendering;

    public static YMKPrimitiveData.Look getDefaultLook() {
        return DEFAULT_LOOK;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_toolbar_looks;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialLookGuid = requireActivity().getIntent().getStringExtra("Guid");
        looksList = view.findViewById(R.id.looksList);
        looksList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        looksAdapter = new LooksImageAdapter(getActivity(), lookItems);
        looksAdapter.setOnItemTouchListener(new LookItemTouchListener(this));
        looksList.setAdapter(looksAdapter);
        slider = new LookIntensitySlider(this, view);
        previewController.nameView = view.findViewById(R.id.looksName);
        TextView mine = view.findViewById(R.id.looksMine);
        mine.setOnClickListener(v -> {
            mode = mode == LooksImageAdapter.Mode.USER ? LooksImageAdapter.Mode.ALL : LooksImageAdapter.Mode.USER;
            mine.setSelected(mode == LooksImageAdapter.Mode.USER);
            reloadLooks();
        });
        reloadLooks();
        // A look that came in since shows as here, so that it can be long-pressed.
        addSubscription(LookNetworkTasks.load().observeOn(AndroidSchedulers.mainThread()).subscribe(result -> reloadLooks(),
                e -> Log.e("MakeupLooksBottomToolbar", "downloads", e)));
        // The link's look goes on once per editor: the editor's intent keeps that it did, since the
        // toolbar is made again each time the looks open.
        if (!TextUtils.isEmpty(initialLookGuid) && !requireActivity().getIntent().getBooleanExtra("InitialLookApplied", false)) {
            requireActivity().getIntent().putExtra("InitialLookApplied", true);
            applyLook(initialLookGuid, null, true);
        }
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    public LooksImageAdapter getLooksAdapter() {
        return looksAdapter;
    }

    public LooksImageAdapter.Mode getMode() {
        return mode;
    }

    Executor getExecutor() {
        return executor;
    }

    PreviewController getPreviewController() {
        return previewController;
    }

    void addSubscription(Disposable disposable) {
        subscriptions.add(disposable);
    }

    // The slider works on an applied look, not on the original one, and not while a look renders.
    boolean canAdjustIntensity() {
        return !rendering && appliedLookData != null && appliedLookData.isLookApplied();
    }

    // Reads the row again from what is here and what the service offers.
    public void reloadLooks() {
        looksAdapter.setMode(mode);
        addSubscription(looksAdapter.loadLooks(true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    looksAdapter.applyLoadResult(result);
                    scrollToSelected(false);
                }, e -> Log.e("MakeupLooksBottomToolbar", "reloadLooks", e)));
    }

    // The favourites changed: in user mode the row is read again, else the marks are redrawn.
    void reloadFavorites(boolean isUserLook) {
        if (mode == LooksImageAdapter.Mode.USER) {
            reloadLooks();
        }
    }

    void onFavoritesChanged() {
        EditViewActivity editView = getEditViewActivity();
        if (editView != null) {
            editView.refreshToolbar();
        }
    }

    // Shows the slider for an applied look only.
    void refreshPanel(boolean visible) {
        slider.setVisibility(visible && appliedLookData != null && appliedLookData.isLookApplied() ? View.VISIBLE : View.GONE);
        slider.setProgress(appliedLookData != null ? appliedLookData.getIntensity() : 0);
    }

    void exitEditMode() {
        looksAdapter.setEditMode(false);
    }

    // The looks the applied look puts makeup on: with none (the original look) there is no
    // strength to set.
    void applyLookPanel(List<BeautyMode> lookFeatures) {
        refreshPanel(!lookFeatures.isEmpty());
    }

    void showLookDetail(int position) {
        YMKPrimitiveData.LookInfo look = looksAdapter.getLookData(position);
        if (look == null || getActivity() == null) {
            lookDetailPanel.setOpened(false);
            return;
        }
        DataEditCenter state = look.getGuid().equals(appliedLookData.getLookGuid()) ? appliedLookData
                : DataEditCenter.getLook(new YMKPrimitiveData.Look(look.getGuid()), null);
        MakeupDetailDialog dialog = new MakeupDetailDialog.Builder(getActivity(), state)
                .setShowProductInfo(true)
                .setOnDismissListener2(d -> lookDetailPanel.setOpened(false))
                .build();
        dialog.show();
    }

    private void scrollToSelected(boolean smooth) {
        if (smooth) {
            looksList.smoothScrollToPosition(Math.max(looksAdapter.getSelectedPosition(), 0));
        } else {
            looksList.scrollToPosition(Math.max(looksAdapter.getSelectedPosition(), 0));
        }
    }

    // A tap on a look: a locked look is not applied, one that isn't here is downloaded first.
    private void onLookClicked(int position) {
        LooksItem item = LooksImageAdapter.getItem(lookItems, position);
        LooksImageAdapter.Status status = looksAdapter.getStatus(position);
        if (item == null || rendering || (status != null && status.isLocked())) {
            return;
        }
        looksAdapter.setSelectedPosition(position);
        applyLook(item.getGuid(), null, true);
    }

    /**
     * Lays the look over the photo at the default strength: its template is read (downloaded
     * when missing), then rendered; the render's callback makes it the applied look.
     */
    private void applyLook(final String lookGuid, final Runnable onApplied, final boolean showBusy) {
        final EditViewActivity editView = getEditViewActivity();
        if (editView == null || rendering) {
            return;
        }
        rendering = true;
        editView.setBusy(showBusy);
        FutureUtils.addCallback(LookApplyHelper.prepareOriginalLookSettingAsync(lookGuid), AccessChecker.wrap(AccessChecker.of(this), new ResultCallback<DataEditCenter>() {
            @Override
            public void onSuccess(DataEditCenter template) {
                pendingBaseLook = template;
                DataEditCenter look = LookApplyHelper.applyDefaultIntensity(template);
                pendingLook = look;
                BeautifierTaskInfo task = BeautifierTaskInfo.builder().withLook().lookGuid(lookGuid).withAllEffects().withViewUpdate().build();
                FutureUtils.addCallback(Stylist.getInstance().apply(new Stylist.StylistRequest.StylistRequestBuilder(look, task)
                                .setCallback(Stylist.getInstance().historyCallback).build()),
                        new LookRenderCallback(MakeupLooksBottomToolbar.this, look, lookGuid));
                if (onApplied != null) {
                    onApplied.run();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("MakeupLooksBottomToolbar", "applyLook " + lookGuid, t);
                setRendering(false);
            }
        }));
    }

    private void setRendering(boolean rendering) {
        this.rendering = rendering;
        EditViewActivity editView = getEditViewActivity();
        if (!rendering && editView != null) {
            editView.setBusy(false);
        }
    }

    static void clickLook(MakeupLooksBottomToolbar toolbar, View view, int position) {
        toolbar.onLookClicked(position);
    }

    static void keepSubscription(MakeupLooksBottomToolbar toolbar, Disposable disposable) {
        toolbar.addSubscription(disposable);
    }

    static void startApplyLook(MakeupLooksBottomToolbar toolbar, String lookGuid, Runnable onApplied, boolean showBusy) {
        toolbar.applyLook(lookGuid, onApplied, showBusy);
    }

    // The slider moved: the editor is busy until the new strength is rendered.
    static void setEditorBusy(MakeupLooksBottomToolbar toolbar, boolean busy) {
        EditViewActivity editView = toolbar.getEditViewActivity();
        if (editView != null) {
            editView.setBusy(busy);
        }
    }

    // The favourite the makeup now comes from, reported with the next apply.
    static void reportFavoriteLook(String lookGuid, YMKApplyBaseEvent.FavoriteUse use) {
        YMKApplyBaseEvent.setFavoriteLookGuid(lookGuid);
        YMKApplyBaseEvent.setFavoriteUse(use);
    }

    static void markRendering(MakeupLooksBottomToolbar toolbar, boolean rendering) {
        toolbar.setRendering(rendering);
    }

    static void scrollToSelectedLook(MakeupLooksBottomToolbar toolbar, boolean smooth) {
        toolbar.scrollToSelected(smooth);
    }

    /**
     * Told when a look's render is done: the look becomes the applied one and the editor shows
     * it; a failed render leaves the look applied before.
     */
    abstract class ApplyLookCallback extends ResultCallback<Object> {
        public void onLookApplied(BeautifierTaskInfo info) {
            if (pendingLook != null) {
                appliedLookData = pendingLook;
                baseLookData = pendingBaseLook;
                pendingLook = null;
                pendingBaseLook = null;
                previewController.setPreviewInfo(appliedLookData.getPreviewInfo());
            }
            MakeupStateHolder.update(appliedLookData);
            setRendering(false);
            slider.setProgress(appliedLookData.getIntensity());
            EditViewActivity editView = getEditViewActivity();
            if (editView != null) {
                editView.applyImageState(null);
                editView.refreshToolbar();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("MakeupLooksBottomToolbar", "look render", t);
            pendingLook = null;
            pendingBaseLook = null;
            setRendering(false);
        }
    }

    /** The name of the look applied, over the row. */
    static final class PreviewController {
        TextView nameView;

        void setPreviewInfo(String lookName) {
            if (nameView != null) {
                nameView.setText(lookName);
            }
        }
    }

    /** Whether the detail page of a look is open, so a second long press doesn't open another. */
    static final class LookDetailPanel {
        private boolean opened;

        boolean isOpened() {
            return opened;
        }

        void setOpened(boolean opened) {
            this.opened = opened;
        }
    }
}
