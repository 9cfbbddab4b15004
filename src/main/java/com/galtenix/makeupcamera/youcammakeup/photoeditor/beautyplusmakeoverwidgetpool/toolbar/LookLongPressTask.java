/*
 * Runs when a look item has been held. It checks whether the look may be previewed, ends the
 * current touch gesture, and shows the look action dialog with an action set chosen from the
 * look's state and premium status. It then starts a fresh gesture. The dialog's LookActionHandler
 * calls back into addToFavorite or removeFromFavorite, which update favorites through
 * PanelDataCenter, observe results on the main thread and register each subscription with the
 * toolbar through keepSubscription. Item lookups use the listener's current position, so they
 * depend on the touch listener having recorded the held item.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.favorite.FavoriteResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksImageAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel.LooksItem;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

class LookLongPressTask implements Runnable {
    final LookItemTouchListener listener;

    LookLongPressTask(LookItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.canShowPreview()) {
            // The item, activity and fragment are rechecked because the task runs after a delay,
            // by which time the item may be missing or the screen gone.
            LooksItem selectedLooksInfo = LooksImageAdapter.getItem(this.listener.toolbar.lookItems, this.listener.position);
            Activity onTouchImageActivity = this.listener.toolbar.getActivity();
            if (selectedLooksInfo == null || !ActivityUtils.isActivityAlive(onTouchImageActivity) || !ActivityUtils.isFragmentAlive(this.listener.toolbar)) {
                return;
            }

            // End the running touch sequence before the dialog, then start a new one afterwards
            MotionEvent upEvent = MotionEvent.obtain(this.listener.touchEvent.getDownTime(), this.listener.touchEvent.getEventTime(), MotionEvent.ACTION_UP, this.listener.touchEvent.getX(), this.listener.touchEvent.getY(), this.listener.touchEvent.getMetaState());
            onTouchImageActivity.dispatchTouchEvent(upEvent);

            // Dialog choice: an unavailable look gets the favorite action if it is a user look and
            // 96 otherwise. A premium-only look for a premium user gets the favorite action. A
            // look that is not built in gets every action when it is neither locked nor
            // premium-only, or when the user is premium. Any other look shows no dialog, but the
            // down event is still dispatched.
            LooksImageAdapter.Status state = this.listener.toolbar.getLooksAdapter().getStatus(this.listener.position);
            if (this.listener.toolbar.getLooksAdapter().isUnavailable(this.listener.position)) {
                if (this.listener.toolbar.getLooksAdapter().isUserLook(this.listener.position)) {
                    this.showApplyDialog(EditViewActivity.LOOK_ACTION_FAVORITE);
                } else {
                    this.showApplyDialog(96);
                }
            } else if (IAPInfo.getInstance().isPremium() && state != null && state.isPremiumOnly()) {
                this.showApplyDialog(EditViewActivity.LOOK_ACTION_FAVORITE);
            } else if (!selectedLooksInfo.isBuiltIn() && state != null && (!state.isLocked() && !state.isPremiumOnly() || IAPInfo.getInstance().isPremium())) {
                this.showApplyDialog(EditViewActivity.LOOK_ACTIONS_ALL);
            }

            // Rebuilt from the stored event's times and coordinates, so the new gesture starts at
            // the last recorded point.
            MotionEvent dispatchTouchEvent = MotionEvent.obtain(this.listener.touchEvent.getDownTime(), this.listener.touchEvent.getEventTime(), MotionEvent.ACTION_DOWN, this.listener.touchEvent.getX(), this.listener.touchEvent.getY(), this.listener.touchEvent.getMetaState());
            onTouchImageActivity.dispatchTouchEvent(dispatchTouchEvent);
        }
    }

    private boolean canShowPreview() {
        // Position -1 means no item has been recorded yet. The item at index 0 never gets the
        // long-press dialog.
        boolean shouldShowPreview = this.listener.position != -1 && this.listener.position != 0;
        if (!shouldShowPreview) {
            return false;
        }

        YMKPrimitiveData.LookInfo data = this.listener.toolbar.getLooksAdapter().getLookData(this.listener.position);
        // Checks run in order. An online look that is not yet downloaded is refused, as is a
        // locked look for a non-premium user. A premium-only look for a premium user is accepted.
        // Otherwise the look must not be purchasable or must already be downloaded; a purchasable
        // look that is not downloaded is refused.
        if (data.isOnline() && !data.isDownloaded()) {
            return false;
        }

        LooksImageAdapter.Status state = this.listener.toolbar.getLooksAdapter().getStatus(this.listener.position);
        if (state != null && state.isLocked() && !IAPInfo.getInstance().isPremium()) {
            return false;
        }

        if (state != null && state.isPremiumOnly() && IAPInfo.getInstance().isPremium()) {
            return true;
        }

        return !data.isPurchasable() || data.isDownloaded();
    }

    /**
     * Shown only when the host activity is EditViewActivity; other hosts get no dialog. The
     * favorite flag is read once and given to both the dialog and the handler, so the button acts
     * on the state the dialog shows.
     */
    private void showApplyDialog(int parameters) {
        if (this.listener.toolbar.getActivity() instanceof EditViewActivity) {
            boolean favorite = this.listener.toolbar.getLooksAdapter().isFavorite(this.listener.position);
            ((EditViewActivity) this.listener.toolbar.getActivity()).showLookActionDialog(favorite, parameters, new LookActionHandler(this, favorite));
        }
    }

    final void addToFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.LONG_PRESS_TO_FAVORITE).send();
        // The analytics event is sent before the guid check, so it is sent even when nothing is
        // added. An empty guid skips the request.
        final String favoriteGUID = this.listener.toolbar.getLooksAdapter().getLookData(this.listener.position).getGuid();
        if (!TextUtils.isEmpty(favoriteGUID)) {
            final LookLongPressTask self = this;
            MakeupLooksBottomToolbar.keepSubscription(this.listener.toolbar,
                    PanelDataCenter.addFavorite(favoriteGUID).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FavoriteResult>() {
                        @Override
                        public void accept(FavoriteResult info) throws Exception {
                            self.onFavoriteAdded(favoriteGUID, info);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onAddFavoriteError(throwable);
                        }
                    })
            );
        }
    }

    /**
     * Adds the returned favorite to the adapter, notifies the toolbar and reloads favorites with
     * the user-look flag set to true before reporting. The report's look type is read from
     * listener.position when the result arrives, not when the request was made.
     */
    private void onFavoriteAdded(String favoriteGUID, FavoriteResult info) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "addToFavorite succeed favoriteLookInfo: " + info.getFavoriteLookInfo());
        this.listener.toolbar.getLooksAdapter().addFavorite(info.getFavoriteLookInfo());
        this.listener.toolbar.onFavoritesChanged();
        this.refreshFavorites(true);
        MakeupLooksBottomToolbar.reportFavoriteLook(favoriteGUID, this.listener.toolbar.getLooksAdapter().isUserLook(this.listener.position) ? YMKApplyBaseEvent.FavoriteUse.MY_LOOK : YMKApplyBaseEvent.FavoriteUse.PF_LOOK);
        this.updateRedDot(favoriteGUID);
    }

    /**
     * Errors are only logged. The adapter and panel stay unchanged.
     */
    private static void onAddFavoriteError(Throwable throwable) throws Exception {
        Log.e("MakeupLooksBottomToolbar", "addToFavorite error: ", throwable);
    }

    /**
     * The looks red dot is set at once. The live look red dot is set only after PanelDataCenter
     * reports that the guid is a live look.
     */
    private void updateRedDot(String favoriteGUID) {
        PreferenceHelper.setLooksRedDot(true);
        MakeupLooksBottomToolbar.keepSubscription(this.listener.toolbar,
                PanelDataCenter.isLiveLook(favoriteGUID).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isLiveLook) throws Exception {
                        onLiveLookChecked(isLiveLook);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onRedDotError(throwable);
                    }
                })
        );
    }

    private static void onLiveLookChecked(Boolean isLiveLook) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "updateRedDotPreference isLiveLookSingle succeed isLiveLook: " + isLiveLook);
        if (isLiveLook) {
            PreferenceHelper.setLiveLookRedDot(true);
        }
    }

    private static void onRedDotError(Throwable throwable) throws Exception {
        Log.e("MakeupLooksBottomToolbar", "updateRedDotPreference isLiveLookSingle error: ", throwable);
    }

    /**
     * Follows the same flow as addToFavorite: the analytics event is always sent, an empty guid
     * stops the request, and success is handled on the main thread.
     */
    final void removeFromFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVE_FROM_FAVORITE).send();
        final String favoriteGUID = this.listener.toolbar.getLooksAdapter().getLookData(this.listener.position).getGuid();
        if (!TextUtils.isEmpty(favoriteGUID)) {
            final LookLongPressTask self = this;
            MakeupLooksBottomToolbar.keepSubscription(this.listener.toolbar,
                    PanelDataCenter.removeFavorite(favoriteGUID).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<Boolean, Boolean>>() {
                        @Override
                        public void accept(Pair<Boolean, Boolean> favoriteRemoved) throws Exception {
                            self.onFavoriteRemoved(favoriteGUID, favoriteRemoved);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onRemoveFavoriteError(throwable);
                        }
                    })
            );
        }
    }

    private void onFavoriteRemoved(String favoriteGUID, Pair<Boolean, Boolean> favoriteRemoved) throws Exception {
        // The pair's first value is treated as removed and the second as notSelected, with null
        // counting as false. Nothing changes, and nothing is reported, unless removed is true.
        boolean removed = favoriteRemoved.first != null && favoriteRemoved.first;
        boolean notSelected = favoriteRemoved.second != null && favoriteRemoved.second;
        Log.debug("MakeupLooksBottomToolbar", "removeFromFavorite succeed: " + removed);
        if (removed) {
            // Read before removeFavorite changes the adapter, so it reflects the look at that
            // position before removal.
            boolean isUserLook = this.listener.toolbar.getLooksAdapter().isUserLook(this.listener.position);
            this.listener.toolbar.getLooksAdapter().removeFavorite(favoriteGUID);
            // In user mode the whole list is reloaded and the positions are realigned. Otherwise a
            // look that was not selected only triggers a favorites reload, while a selected one
            // triggers an adapter refresh and a scroll back to the selection.
            if (this.isUserMode()) {
                this.removeFavoriteAt(this.listener.position, isUserLook);
            } else {
                if (notSelected) {
                    this.refreshFavorites(false);
                } else {
                    this.listener.toolbar.getLooksAdapter().refresh();
                    this.listener.toolbar.refreshPanel(true);
                    MakeupLooksBottomToolbar.scrollToSelectedLook(this.listener.toolbar, true);
                }
            }

            MakeupLooksBottomToolbar.reportFavoriteLook(favoriteGUID, YMKApplyBaseEvent.FavoriteUse.NO);
        }
    }

    private static void onRemoveFavoriteError(Throwable throwable) throws Exception {
        Log.e("MakeupLooksBottomToolbar", "removeFromFavorite error: ", throwable);
    }

    private boolean isUserMode() {
        return this.listener.toolbar.getMode() == LooksImageAdapter.Mode.USER;
    }

    private void removeFavoriteAt(int favoritePosition, boolean isUserLook) {
        // The selected position is captured before the reload so FavoriteRemoveSuccessConsumer can
        // shift it relative to the removed position.
        int positionSelected = this.listener.toolbar.getLooksAdapter().getSelectedPosition();
        Log.debug("MakeupLooksBottomToolbar", "Favorite remove position:" + favoritePosition + ", selected position:" + positionSelected);
        // loadLooks runs on the io scheduler and its result is handled on the main thread.
        // isUserLook becomes the consumer's refresh flag.
        MakeupLooksBottomToolbar.keepSubscription(this.listener.toolbar,
                this.listener.toolbar.getLooksAdapter().loadLooks(false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FavoriteRemoveSuccessConsumer(this, favoritePosition, positionSelected, isUserLook), new FavoriteRemoveErrorConsumer(this, favoritePosition))
        );
    }

    /**
     * Reloads favorites for the given flag, then refreshes the adapter and panel and scrolls to
     * the selection. The add path passes true and the remove path passes false.
     */
    private void refreshFavorites(boolean isUserLook) {
        this.listener.toolbar.reloadFavorites(isUserLook);
        this.listener.toolbar.getLooksAdapter().refresh();
        this.listener.toolbar.refreshPanel(true);
        MakeupLooksBottomToolbar.scrollToSelectedLook(this.listener.toolbar, true);
    }
}
