package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The looks a paging panel lists, in order, and the way it hears of looks that came in.
 */
public final class LookList {
    private final List<LookEffectItem> looks = new ArrayList<>();
    private final Runnable reload;

    LookList(Runnable reload) {
        this.reload = reload;
    }

    void set(List<LookEffectItem> items) {
        looks.clear();
        looks.addAll(items);
    }

    // The position of the look (or collection) of the guid; -1 when it isn't listed.
    public int indexOfLook(String guid) {
        for (int i = 0; i < looks.size(); i++) {
            if (looks.get(i) instanceof LookEffectItem.LookItem && ((LookEffectItem.LookItem) looks.get(i)).getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    // Reads the list again each time downloaded looks come in; it never completes by itself.
    public Completable observeLooks() {
        return LookNetworkTasks.load().observeOn(AndroidSchedulers.mainThread()).doOnNext(result -> reload.run()).ignoreElements();
    }
}
