/*
 * Handles the favourite button on the edit screen: once the edit controller is ready, it saves the
 * current edit as a custom look, adds it to favourites and tells the activity. onClick waits on
 * the controller behind a busy session, and saveAsFavorite then runs the save in the background.
 * addCustomLook and onCustomLookAdded store the look and update the current edit state, and
 * onSaveCustomLookSuccess or onSaveCustomLookFailure finish on the main thread.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.graphics.Bitmap;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.LookFavorites;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.pf.common.futures.FutureUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.SingleSource;

class SaveAsFavoriteClickListener implements View.OnClickListener {
    final EditViewActivity activity;

    SaveAsFavoriteClickListener(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no edit controller, the click does nothing, not even the analytics event.
        if (activity.editController == null) {
            return;
        }
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.FAVORITE_ICON_CLICK).send();
        final BusySession busySession = activity.showBusySession();
        // The busy session closes whatever whenReady yields, but saving starts only on true; the
        // callback is wrapped with an access check on the activity.
        FutureUtils.addCallback(activity.editController.whenReady(), AccessChecker.wrap(AccessChecker.of(activity), new Consumer<Boolean>() {
            public void accept(Boolean bool) {
                busySession.close();
                if (bool.booleanValue()) {
                    saveAsFavorite();
                }
            }
        }));
    }

    final void saveAsFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.ADD_TO_FAVORITE).send();
        BusySession busySession = activity.createBusySession(0L, 0);
        // subscribeOn puts the blocking wait on the cover bitmap and the look saving on the I/O
        // scheduler. Results come back on the main thread, doFinally closes the busy session on
        // both success and error, and the activity holds the disposable.
        activity.addDisposable(Single.fromFuture(EditViewActivity.getCoverBitmap())
                .flatMap(bitmap -> addCustomLook(bitmap))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(busySession::close)
                .subscribe(str -> onSaveCustomLookSuccess(str),
                        th -> onSaveCustomLookFailure(th)));
    }

    private static SingleSource<String> addCustomLook(final Bitmap coverBtm) throws Exception {
        final String lookId = TemplateUtils.generateLookGuid();
        final DataEditCenter dataEditCenter = new DataEditCenter(EditorFacade.getCurrentEditData());
        // The same freshly generated GUID fills the first two arguments. The DataEditCenter built
        // over the current edit data supplies the look setting and is changed only if the save
        // succeeds.
        return PanelDataCenter.addCustomLook(lookId, lookId, coverBtm, PanelDataCenter.SupportMode.EDIT, dataEditCenter.getLookSetting(), true)
                .doOnSuccess(str -> onCustomLookAdded(dataEditCenter, str));
    }

    /**
     * Runs through doOnSuccess, so favourites and edit state are updated before
     * onSaveCustomLookSuccess is called; the data is marked as a custom, unmodified look under the
     * returned id.
     */
    private static void onCustomLookAdded(DataEditCenter dataCenter, String resultLookID) throws Exception {
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "PanelDataCenter.addCustomLook onSuccess lookID: " + resultLookID);
        LookFavorites.add(resultLookID);
        dataCenter.setCustomLook(true);
        dataCenter.setModified(false);
        dataCenter.setLookGuid(resultLookID);
        EditorFacade.getCurrentImageState().getEditState().setEditData(dataCenter);
        YMKApplyBaseEvent.setFavoriteLookGuid(resultLookID);
        YMKApplyBaseEvent.setFavoriteUse(YMKApplyBaseEvent.FavoriteUse.MY_LOOK);
    }

    private void onSaveCustomLookSuccess(String resultLookID) throws Exception {
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onSuccess lookID: " + resultLookID);
        activity.onCustomLookSaved();
        PreferenceHelper.setCustomLookSaved(true);
    }

    /**
     * Failure is only logged: no favourite is recorded, and the saved-custom-look preference stays
     * as it was.
     */
    private static void onSaveCustomLookFailure(Throwable throwable) throws Exception {
        Log.e("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onFailure: ", throwable);
    }
}
