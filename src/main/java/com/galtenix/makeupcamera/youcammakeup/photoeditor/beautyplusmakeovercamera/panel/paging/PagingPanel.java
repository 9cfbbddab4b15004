package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging;

import android.os.Bundle;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectPanel;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A look panel listed page by page: the looks the camera can wear, then the store's collections
 * and premium looks. Its more button leads on to more looks.
 */
public abstract class PagingPanel extends LookEffectPanel {
    private static final String TAG = "PagingPanel";

    private final List<BasePagingPanel<? extends LookEffectItem.LookItem>> pages = new ArrayList<>();
    private final LookList lookList = new LookList(this::onPanelStart);
    private LookSelection selectedLook;

    // Reads the pages again and lists them.
    protected final Runnable refreshRunnable = this::onPanelStart;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pages.addAll(createPages());
        final View more = getRootView().findViewById(R.id.lookMoreButton);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(createMoreClickListener());
    }

    protected List<BasePagingPanel<? extends LookEffectItem.LookItem>> createPages() {
        return Arrays.<BasePagingPanel<? extends LookEffectItem.LookItem>>asList(new MakeupLookGuidPanel(this, camera), new IapLookPanel(this, camera));
    }

    @Override
    public void onStart() {
        super.onStart();
        onPanelStart();
    }

    /** A page whose looks changed since they were listed (say one was bought) is read again. */
    @Override
    public void onResume() {
        super.onResume();
        for (BasePagingPanel<? extends LookEffectItem.LookItem> page : pages) {
            if (page.isPagingEnabled()) {
                // The check may ask the service, so it is made on the io thread.
                addDisposable(Single.defer(page::checkChanged).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(changed -> {
                            if (changed) {
                                onPanelStart();
                            }
                        }, e -> Log.e(TAG, "checkChanged", e)));
            }
        }
    }

    /** Lists the pages (those with paging on), one after the other. */
    public void onPanelStart() {
        final List<Single<List<LookEffectItem>>> loads = new ArrayList<>();
        for (BasePagingPanel<? extends LookEffectItem.LookItem> page : pages) {
            if (page.isPagingEnabled()) {
                loads.add(page.load());
            }
        }
        addDisposable(Single.concat(loads).toList()
                .map(lists -> {
                    final List<LookEffectItem> all = new ArrayList<>();
                    for (List<LookEffectItem> list : lists) {
                        all.addAll(list);
                    }
                    return all;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems, e -> Log.e(TAG, "pages not loaded", e)));
    }

    /** The chosen look, when one is set, shows as chosen in place of the look the camera wears. */
    @Override
    protected void showItems(List<LookEffectItem> looks) {
        super.showItems(looks);
        lookList.set(looks);
        if (selectedLook != null) {
            for (LookEffectItem item : looks) {
                item.setSelected(item instanceof LookEffectItem.LookItem && ((LookEffectItem.LookItem) item).getGuid().equals(selectedLook.getLookGuid()));
            }
        }
    }

    protected abstract View.OnClickListener createMoreClickListener();

    // Whether swiping the panel moves on to the next tab of the camera.
    public boolean isTabSwitchingEnabled() {
        return false;
    }

    protected BusySession newBusySession() {
        return support.showBusy();
    }

    // The address of the look's download; null when it isn't here.
    protected String buildLookUrl(String lookGuid) {
        return PanelDataCenter.hasLook(lookGuid) ? LookNetworkTasks.getLookFolder(lookGuid).toURI().toString() : null;
    }

    public LookSelection getSelectedLook() {
        return selectedLook;
    }

    public void setSelectedLook(LookSelection selectedLook) {
        this.selectedLook = selectedLook;
    }

    public LookList getLookList() {
        return lookList;
    }

    public Runnable getRefreshRunnable() {
        return refreshRunnable;
    }
}
