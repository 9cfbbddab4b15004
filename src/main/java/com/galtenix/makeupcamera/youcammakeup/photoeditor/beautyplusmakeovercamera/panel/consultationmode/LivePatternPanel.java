/*
 * Drives a live-camera panel that pairs a palette list in the main-menu recycler with a pattern
 * list in a sub-menu recycler, which slides in and out behind a toggle button. Palettes and
 * patterns come from skuHelper. Selections go to skuHelper and skuCtrl, followed by
 * startFilterTask. refreshSelection runs sendTryoutEvent, which rebuilds both adapters, fills the
 * palettes at once and loads patterns asynchronously, then picks defaults. Picking a palette item
 * reloads the patterns and selects a default pattern before the filter restarts. While a show or
 * hide animation runs, a barrier view covers the panel and the toggle button is disabled, and
 * visibility changes are reported to the camera when it is a LiveCameraListener.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.pf.common.rx.RxActions;
import com.pf.common.utility.AccessChecker;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import anim.Animations;
import w.BarrierView;

/*
  Live Pattern Panel (i.e. Live pattern + product info)
 */
public abstract class LivePatternPanel extends MultiBrandBasePanel {

    /**
     * Made visible when a show or hide animation starts and GONE when it ends; its touch listener
     * returns true, so touches landing on it during an animation are consumed.
     */
    private BarrierView barrierView;
    View productInfoView;
    View patternButton;
    /**
     * Holds the pattern list; its visibility is the open or closed state that the toggle and
     * collapse logic test.
     */
    RecyclerView subMenuRecyclerView;
    RecyclerView paletteRecyclerView;
    protected MultiBrandPatternAdapter patternAdapter;
    /**
     * Cast to PaletteAdapterBase in loadDeepLinkSku, so getPaletteAdapter must return an instance
     * of that type.
     */
    protected  BaseItemAdapter<?, ?> paletteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // On attach the pattern button is reported to the camera with false, and on detach with
        // true; the listener then removes itself, so it handles a single detach.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                View button = v.findViewById(R.id.liveCamShowPatternButton);
                if (button != null) {
                    notifyViewToggled(button, false);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (patternButton != null) {
                    notifyViewToggled(patternButton, true);
                    // Removes the same listener instances that bindViews registered, which is why
                    // both are kept in final fields.
                    patternButton.removeOnLayoutChangeListener(layoutChangeListener);
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
                rootView.removeOnAttachStateChangeListener(this);
            }
        });
        return rootView;
    }

    @Override
    protected void setupMenuButtons() {
        super.setupMenuButtons();

        // Runs after the superclass has set up its menus; views are bound before the adapters are
        // created.
        bindViews();
        initAdapters();
    }

    /**
     * Recreates both adapters on every call, so anything held by the old adapters, such as trigger
     * listeners and selection, must be set up again. The returned Completable finishes only after
     * patterns have loaded and the button state is updated.
     */
    protected Completable sendTryoutEvent() {
        initAdapters();
        loadDeepLinkSku();
        return findMainMenu();
    }

    void loadDeepLinkSku() {
        new SkuUnit(skuHelper.getSkuSource()).attachWidget(paletteAdapter);
        // The adapter is cleared before the palettes from skuHelper are pushed, so entries from an
        // earlier SKU do not remain.
        paletteAdapter.clear(); // clear current state
        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuHelper.getPalettes());

        paletteRecyclerView.setAdapter(paletteAdapter);
        // Reinstalls the palette tap handlers, because initAdapters just replaced the adapter they
        // were attached to.
        initValue2();
    }

    Completable findMainMenu() {
        // Clearing first keeps patterns from a previous SKU out of the list while the new ones
        // load.
        patternAdapter.clear();

        // The load result is observed on the main thread because the follow-up step changes views;
        // ignoreElement discards the loaded value and keeps only completion.
        return patternAdapter.loadPatterns(skuHelper.getPatterns())
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(Completable.fromCallable(this::updatePatternVisibility));
    }

    private Object updatePatternVisibility() throws Exception {
        // The button is shown only when there is a choice. For example, 1 pattern gives INVISIBLE,
        // which keeps its layout space, and 3 patterns give VISIBLE.
        patternButton.setVisibility(patternAdapter.getDataCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        patternButton.setActivated(subMenuRecyclerView.getVisibility() == View.VISIBLE);
        subMenuRecyclerView.setAdapter(patternAdapter);

        refreshPanel();

        // When the button is not visible the list cannot be closed by the user, so it is collapsed
        // here if it is open.
        if (patternButton.getVisibility() != View.VISIBLE) {
            buildTryoutEvent();
        }
        return Completable.complete();
    }

    /**
     * Unconditionally clears the button's activated state, but animates only when the pattern list
     * is currently visible; otherwise nothing else happens.
     */
    void buildTryoutEvent() {
        patternButton.setActivated(false);
        if (subMenuRecyclerView.getVisibility() == View.VISIBLE) {
            Animator animator = Animations.hideAnimator(subMenuRecyclerView, patternButton, productInfoView);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list was open, so false matches the value togglePatternPanel passes when
                    // hiding.
                    notifyPanelClosing(false);
                    hideBarrier();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    showBarrier();
                    notifyPanelOpening(false);
                }
            });
            animator.start();
        }
    }

    /**
     * Kept as a field so the exact instance can later be removed; a fresh lambda at removal time
     * would not match the registered one.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);


    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts as VISIBLE, so a first layout with the button visible reports nothing. The camera
        // is notified with true only on a change to INVISIBLE or GONE.
        int lastVisibility = View.VISIBLE;

        @Override
        public void onGlobalLayout() {
            if (patternButton.getVisibility() != lastVisibility) {
                lastVisibility = patternButton.getVisibility();
                if (lastVisibility != View.VISIBLE) {
                    notifyViewToggled(patternButton, true);
                }
            }
        }
    };

    /**
     * Every layout change of the button reports it to the camera with false.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        notifyViewToggled(v, false);
    }

    private void bindViews() {
        barrierView = (BarrierView) findViewById2(R.id.showAnimBarrierView);
        barrierView.setOnBarrierTouchListener((v, event, idleArea) -> onBarrierTouch(v, event, idleArea));

        productInfoView = findViewById2(R.id.product_item_info);
        patternButton = findViewById2(R.id.liveCamShowPatternButton);
        // Taps toggle the pattern list open or closed.
        patternButton.setOnClickListener(v -> togglePatternPanel(v));
        patternButton.addOnLayoutChangeListener(layoutChangeListener);
        patternButton.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private static boolean onBarrierTouch(View v, MotionEvent event, boolean idleArea) {

        return true;
    }

    private void togglePatternPanel(final View view) {
        // Captured before anything changes, so both animator callbacks see the state from before
        // the toggle.
        final boolean wasVisible = subMenuRecyclerView.getVisibility() == View.VISIBLE;
        final Animator animator;
        // The list is hidden only when the button is activated and the list is visible. Any other
        // combination, such as activated while hidden, shows it.
        if (view.isActivated() && wasVisible) {
            //hide animation
            animator = Animations.hideAnimator(subMenuRecyclerView, patternButton, productInfoView);
        } else {
            //show animation
            animator = Animations.showAnimator(subMenuRecyclerView, patternButton, productInfoView);

        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Passes true when the list was hidden and is now being opened, and false when it
                // is closing.
                notifyPanelClosing(!wasVisible); // change state to the opposite
                hideBarrier();
                // Re-enabled at the end because onAnimationStart disabled it, which prevents a
                // second tap from starting a competing animation.
                view.setEnabled(true);
                if (!wasVisible) {
                    // After opening, the mode description is attached to the first visible pattern
                    // cell.
                    SkuModeDescriptions.showDescription(subMenuRecyclerView.getChildAt(0));
                }
                onPanelCreated(getActivity());
            }

            @Override
            public void onAnimationStart(Animator animation) {
                showBarrier();
                notifyPanelOpening(!wasVisible); // change state to the opposite
                view.setEnabled(false);
            }
        });
        animator.start();
        // Flipped as soon as the animation starts, not when it ends.
        view.setActivated(!view.isActivated());
        // The description names the next action: after a hide (wasVisible true) the button offers
        // to show the patterns, and after a show it offers to hide them.
        String contentDesc = wasVisible ? getResources().getString(R.string.content_desc_app_camera_show_pattern) : getResources().getString(R.string.content_desc_app_camera_hide_pattern);
        patternButton.setContentDescription(contentDesc);
    }

    private void showBarrier(){
        barrierView.setVisibility(View.VISIBLE);
    }

    private void hideBarrier(){
        barrierView.setVisibility(View.GONE);
    }

    private void initAdapters() {
        paletteRecyclerView = getMainMenuRecycler();
        paletteAdapter = getPaletteAdapter();
        subMenuRecyclerView = (RecyclerView) findViewById2(R.id.livePanelSubMenuRecyclerView);
        // The pattern adapter comes from the overridable createAdapter hook, bound to the sub-menu
        // recycler found just above.
        patternAdapter = createAdapter(subMenuRecyclerView);
    }

    /**
     * Forwards the flag to setRecording; does nothing when the camera is not a LiveCameraListener,
     * as do the two notify methods below.
     */
    protected void notifyPanelOpening(boolean isTransparentMode) {
        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener)camera).setRecording(isTransparentMode);
        }
    }

    protected void notifyPanelClosing(boolean isTransparentMode) {
        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener)camera).setSnapEnabled(isTransparentMode);

        }
    }

    protected void notifyViewToggled(View view, boolean isFollowingAutoHideBar) {
        if (camera instanceof LiveCameraListener) {
            ((LiveCameraListener)camera).setViewVisible(view, isFollowingAutoHideBar);
        }

    }



    protected void refreshPanel() {

        // Registers the tap handler for the PATTERN view type only; it is called from
        // updatePatternVisibility after each pattern load, because the adapter may be new.
        patternAdapter.setTriggerListener(MultiBrandPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                selectPattern(holder.getItemPosition());
                return true;
            }
        });
    }

    void initValue2() {
        // A tap on a COLOR cell goes through selectItem, which selects the SKU and reloads its
        // patterns.
        paletteAdapter.setTriggerListener(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                selectItem(holder.getItemPosition());
                return true;
            }
        });

        // A tap on the NONE cell applies the current SKU directly. It then hides the button,
        // collapses the pattern list and empties it, so no pattern stays selectable.
        paletteAdapter.setTriggerListener(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                paletteAdapter.setSelectedPosition(holder.getItemPosition());
                paletteAdapter.notifyItemSelected(paletteAdapter.getSelectedPosition());
                applyCurrentSku();
                // Setting GONE also makes globalLayoutListener report the button to the camera
                // with true on the next layout pass.
                patternButton.setVisibility(View.GONE);
                buildTryoutEvent();
                patternAdapter.clear();
                return true;
            }
        });
    }

    @Override
    protected void selectPattern(int position) {
        patternAdapter.setSelectedPosition(position);
        patternAdapter.notifyItemSelected(position);

        // With no palette chosen (-1), position 0 is selected so the pattern has a color to apply
        // to.
        if (paletteAdapter.getSelectedPosition() == -1) {
            paletteAdapter.setSelectedPosition(0);
        }

        // The selected item is cast to PatternItem, so every selectable entry in the pattern
        // adapter must be of that type.
        skuHelper.setPattern(((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getPatternSku());
        ItemScroller.scrollTo(subMenuRecyclerView, position);

        startFilterTask();
    }

    @Override
    protected void selectItem(int position) {
        paletteAdapter.setSelectedPosition(position);
        paletteAdapter.notifyItemSelected(position);
        ItemScroller.scrollTo(paletteRecyclerView, position);

        BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        skuCtrl.selectSku(paletteItem.getSku());

        onPanelCreated(getActivity());

        loadPatternSelection().subscribe(RxActions.of(this::startFilterTask));
    }

    protected Completable loadPatternSelection() {
        final BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        skuHelper.selectSku(paletteItem.getSku());
        // Marks the choice as made by the user before the pattern list is rebuilt for that SKU.
        skuHelper.setUserSelected(true);

        return findMainMenu().andThen(Completable.fromCallable(this::selectDefaultPattern));
    }

    /**
     * Uses findPatternIndex when it finds a match; a result of -1 falls back to the first pattern,
     * position 0.
     */
    private Object selectDefaultPattern() throws Exception {
        final int patternIndex = findPatternIndex();
        if (patternIndex > -1) {
            Objects.requireNonNull(getPatternAdapter()).setSelectedPosition(patternIndex);
        } else {
            patternAdapter.setSelectedPosition(0);
        }
        return Completable.complete();
    }

    @Override
    protected MultiBrandPatternAdapter getPatternAdapter() {
        return patternAdapter;
    }

    @Override
    protected RecyclerView getSecondaryRecycler() {
        return subMenuRecyclerView;
    }


    @Override
    protected BaseItemAdapter<?, ?> getPrimaryAdapter() {
        return paletteAdapter;
    }

    /**
     * The busy dialog is closed in doFinally, so it closes whether loading succeeds or fails.
     * After loading, the list is collapsed and defaults are picked. With no palette selection the
     * filter state is turned off; otherwise the selected SKU is applied and filtering restarts.
     */
    @Override
    protected void refreshSelection() {
        final BusySession dialog = getDialogUnit();
        sendTryoutEvent().observeOn(AndroidSchedulers.mainThread()).doFinally(dialog::close).subscribe(RxActions.of(() -> {
            buildTryoutEvent();
            selectDefaultItems();
            if (paletteAdapter.getSelectedPosition() == -1) {
                updateFilterState(false);
            } else {
                skuCtrl.selectSku(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSku());
                startFilterTask();
            }
        }));

    }

    /**
     * Requires both the superclass check and an enabled selected pattern; a null pattern adapter
     * makes the result false.
     */
    @Override
    protected boolean isCurrentItemEnabled() {
        final boolean isPatternEnabled = getPatternAdapter() != null && getPatternAdapter().isItemEnabled(getPatternAdapter().getSelectedPosition());
        return super.isCurrentItemEnabled() && isPatternEnabled;
    }

    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView recyclerView) {
        return new MultiBrandPatternAdapter.LivePatternAdapter(this, recyclerView);
    }

    /**
     * Acts only in the second list and when palettes exist. It picks a random other color; for
     * example, with count 5 and selection 2, randomExcluding(5, 2) supplies the new position.
     */
    @Override
    public void onPanelShow() {
        if (!isInSecondList()) {
            return;
        }
        final int count = paletteAdapter.getDataCount();
        if (count == 0) {
            return;
        }
        logTryoutLong();
        int position = randomExcluding(count, paletteAdapter.getSelectedPosition());
        selectItem(position);
    }


    @Override
    public void onPanelCreated(Activity activity) {
        // Runs only when AccessChecker passes for the activity. Each call links each view to the
        // id of the next view through setDescription.
        if (AccessChecker.check(activity).pass()) {
            View cameraTopBarContainer = activity.findViewById(R.id.cameraTopBarContainer);
            View brandWatermarkContainer = activity.findViewById(R.id.brand_watermark_container);
            View consultationModePreviewText = activity.findViewById(R.id.consultation_mode_preview_text);
            View mainMenu = activity.findViewById(R.id.live_makeup_main_menu);
            View liveCameraCategoryContainer = activity.findViewById(R.id.liveCameraCategoryContainer);
            View cameraMediaButtonContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
            View livePanelSubMenuRecyclerView = activity.findViewById(R.id.livePanelSubMenuRecyclerView);
            View liveCamShowPatternButton = activity.findViewById(R.id.liveCamShowPatternButton);

            SkuModeDescriptions.setDescription(cameraTopBarContainer, R.id.consultation_mode_preview_text);
            SkuModeDescriptions.setDescription(consultationModePreviewText, R.id.brand_watermark_container);
            // The watermark links to the brand name view when a brand is available, and otherwise
            // to the back button.
            SkuModeDescriptions.setDescription(brandWatermarkContainer, hasBrandName() ? R.id.product_brand_name : R.id.onebrand_back_button);
            SkuModeDescriptions.setDescription(livePanelSubMenuRecyclerView, R.id.onebrand_back_button);

            SkuModeDescriptions.setDescription(liveCamShowPatternButton, R.id.live_makeup_main_menu);
            SkuModeDescriptions.setDescription(mainMenu, R.id.liveCameraCategoryContainer);
            SkuModeDescriptions.setDescription(liveCameraCategoryContainer, R.id.cameraMediaButtonContainer);
            SkuModeDescriptions.setDescription(cameraMediaButtonContainer, R.id.cameraModeContainer);
        }
    }

    /**
     * Returns false when the adapter is null or nothing is selected. Otherwise it needs the vendor
     * of skuHelper's selected SKU to be non-empty and not "Perfect", and the vendor of the
     * selected palette item's SKU to be non-empty.
     */
    boolean hasBrandName() {
        final int paletteSelection = paletteAdapter != null? paletteAdapter.getSelectedPosition() : RecyclerView.NO_POSITION;
        if (paletteSelection != RecyclerView.NO_POSITION) {
            final String cam = skuHelper.getSelectedSku().getVendor();
            final String brand = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSku().getVendor();
            return  !"Perfect".equals(cam) && !TextUtils.isEmpty(cam) && !TextUtils.isEmpty(brand);
        }
        return false;
    }

    /**
     * Overridable layout used by onCreateView.
     */
    protected int getLayoutId() {
        return R.layout.panel_unit_live_2gridview;
    }

    /**
     * Always reports that this panel has a primary menu, the palette list.
     */
    @Override
    protected boolean hasPrimaryMenu() {
        return true;
    }
}
