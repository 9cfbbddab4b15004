/*
 * Lists looks in a horizontal RecyclerView and puts a tapped look on the live camera. initPanel
 * gets a loader from createLoader (favourites, or every makeup look guid). It shows whatever that
 * loader cached at once, then swaps in the fresh list on the main thread. showItems rebuilds
 * items, marks the cell whose guid matches the look LiveSettingCtrl reports as worn, and hands the
 * adapter a copy. A tap on a look downloads any missing parts, builds the apply request, applies
 * it and lists the items again, so the mark follows the worn look.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A list of looks the camera can wear. A tap on a look puts it on the camera (downloading it
 * first when it isn't here); a locked look opens the store instead.
 */
public class LookEffectPanel extends CameraLooksPanel {
    private static final String TAG = "LookEffectPanel";

    // The camera's UI: its mode and tab, for the events the panel sends.
    protected LiveCameraView mCameraUiInterface;
    /**
     * The cells in order; click positions index into this list, and showItems clears and refills
     * it.
     */
    private final List<LookEffectItem> items = new ArrayList<>();
    private FlexibleAdapter<LookEffectItem> adapter;
    private LookEffectLoader<? extends LookEffectItem.LookItem> loader;
    private boolean editable;

    /** The request that puts the whole look on the camera (see CameraLooksPanel.applyLook). */
    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> decodeLook(ApplyEffectCtrl applyEffectCtrl, YMKPrimitiveData.Look look) {
        return applyLook(applyEffectCtrl, look);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_look_effects;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCameraUiInterface = camera;
        adapter = new FlexibleAdapter<>(items);
        // The cast picks the listener interface the lambda implements; the click's position is
        // looked up in items.
        adapter.addListener((FlexibleAdapter.OnItemClickListener) (view, position) -> onLookClicked(position));
        final RecyclerView list = getRootView().findViewById(R.id.lookEffectList);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    public LiveCameraView getCameraUiInterface() {
        return mCameraUiInterface;
    }

    /** Reads the panel's looks with its loader and lists them. */
    protected void initPanel() {
        loader = createLoader();
        // The cached list is empty unless the loader is cacheable and has loaded before, so a
        // non-cacheable loader starts with an empty panel; the copy widens the element type to
        // LookEffectItem.
        showItems(new ArrayList<LookEffectItem>(loader.getCached()));
        // observeOn moves showItems onto the main thread, where the adapter may be touched; a
        // failed load leaves the list shown so far.
        addDisposable(loader.load()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(looks -> showItems(new ArrayList<LookEffectItem>(looks)),
                        e -> Log.e(TAG, "looks not loaded", e)));
    }

    // The favourite panel lists the favourites; other panels, every look the camera can wear.
    protected LookEffectLoader<? extends LookEffectItem.LookItem> createLoader() {
        if (isFavoritePanel()) {
            return new FavoriteLookEffectLoader(this, camera);
        }
        // This loader keeps the default isCacheable of false, so getCached always gives it an
        // empty list.
        return new LookEffectLoader<LookEffectItem.LookItem>(this, camera) {
            @Override
            protected io.reactivex.Single<List<LookEffectItem.LookItem>> loadLooks() {
                // Each guid becomes a GuidLookItem, in the order the guids arrive.
                return PanelDataCenter.getMakeupLookGuids().map(guids -> {
                    final List<LookEffectItem.LookItem> looks = new ArrayList<>();
                    for (String guid : guids) {
                        looks.add(new LookEffectItem.GuidLookItem(guid));
                    }
                    return looks;
                });
            }
        };
    }

    /** Lists the items; the look the camera wears shows as chosen. */
    protected void showItems(List<LookEffectItem> looks) {
        final String worn = LiveSettingCtrl.getInstance().getUsingLookId();
        items.clear();
        for (LookEffectItem item : looks) {
            // Cells that are not looks, such as a divider, are never selected; if worn is null,
            // equals is false for every guid, so nothing is selected.
            item.setSelected(item instanceof LookEffectItem.LookItem && ((LookEffectItem.LookItem) item).getGuid().equals(worn));
            items.add(item);
        }
        // Before onActivityCreated there is no adapter, but items are still filled; the adapter is
        // later built on that same list.
        if (adapter != null) {
            adapter.updateDataSet(new ArrayList<>(items));
        }
    }

    public List<LookEffectItem> getItems() {
        return items;
    }

    // Items can be deleted while editable.
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFavoritePanel() {
        return false;
    }

    /** A tap on a cell: a look goes on the camera, a locked one opens the store. */
    protected boolean onLookClicked(int position) {
        // Out-of-range positions and non-look cells are ignored; false means the tap was not
        // handled.
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof LookEffectItem.LookItem)) {
            return false;
        }
        final LookEffectItem.LookItem item = (LookEffectItem.LookItem) items.get(position);
        // The lock is checked first, so a locked collection also opens the store.
        if (item.isLocked()) {
            ActivityHelper.openWebStore(getActivity(), IAPWebStoreHelper.getStoreUrl(), "Live");
            return false;
        }
        // An unlocked collection cell does nothing here.
        if (item instanceof LookEffectItem.CollectionLookItem) {
            return false;
        }
        // Only the item's guid, name and source type are used; the other constructor arguments are
        // empty, zero, null or false.
        final YMKPrimitiveData.Look look = new YMKPrimitiveData.Look(item.getGuid(), item.getName(), "", 0f, null, null, item.getSourceType(), false);
        final ApplyEffectCtrl applyEffectCtrl = camera.getApplyEffectCtrl();
        // The steps run in order: download missing parts, build the request with decodeLook, then
        // apply it. Each step runs on the thread that finished the one before, and a failure at
        // any step skips the rest and reaches onFailure.
        final ListenableFuture<ApplyEffectCtrl.ApplyResult> applied = Futures.transformAsync(
                Futures.transformAsync(LookNetworkTasks.checkLookAndDownloadMissingComponent(look), l -> decodeLook(applyEffectCtrl, l), MoreExecutors.directExecutor()),
                applyEffectCtrl::apply, MoreExecutors.directExecutor());
        Futures.addCallback(applied, new com.google.common.util.concurrent.FutureCallback<ApplyEffectCtrl.ApplyResult>() {
            @Override
            public void onSuccess(ApplyEffectCtrl.ApplyResult result) {
                View root = getRootView();
                // The callback may run off the main thread, so the relist is posted to the view;
                // if the view is gone, nothing is relisted.
                if (root != null) {
                    // A copy is needed because showItems clears items before walking its argument;
                    // passing items itself would leave the list empty.
                    root.post(() -> showItems(new ArrayList<>(items)));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "look not applied", t);
            }
        }, MoreExecutors.directExecutor());
        // True only means the apply chain has started; its result arrives later through the
        // callback.
        return true;
    }
}
