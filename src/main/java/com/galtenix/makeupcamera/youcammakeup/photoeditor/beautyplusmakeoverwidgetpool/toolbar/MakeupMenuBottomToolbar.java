/*
 * Builds and runs the photo editor's horizontal bottom menu. The menu holds a Looks entry, five
 * expandable groups (mouth, face, eye, hair, accessories) whose sub-items each open one feature
 * panel, and an extra entry when quick launch is off. A sub-item tap goes through subItemListener,
 * which may first show a try-look popup and then replays the click after a delay. It then reaches
 * the SubItemClickListener registered for that BeautyMode or ItemSubType, which waits for SKU data
 * and for the current panel's task, swaps in the feature panel and updates StatusManager.
 * enterPanel2 picks the first feature from a pending template, an SKU try-it URL or a picked
 * color, falling back to lipstick, and routes it through enterMode and the same controllers.
 * StatusManager's feature-switch flag stops overlapping switches, menuScrollEnabled freezes
 * scrolling while a group opens, and onActivityCreated must run initMenu before any entry point is
 * used.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyberlink.beautycircle.Intents;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Meri_Add_Wali_Class;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CrossType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKAllFeaturesClicksEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEnterEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureRoomOperationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.masteraccess.Exporter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySessionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MarketLauncher;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PanelOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ConfirmDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.BasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.LeavablePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.AccessoryPanelHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.EarringsPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.HairBandAccessoryPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.HatAccessoryPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory.NecklaceAccessoryPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider.ContourNosePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider.EyeBagRemovalPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider.EyeEnlargerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider.EyeSparklePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.basic.slider.FaceReshaperPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.ShineRemovalPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.SkinSmoothenerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.slider.TeethWhitenerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.toggle.BlemishRemovalPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.toggle.RedEyeRemovalPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush.BlushPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.doubleeyelid.DoubleEyelidPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes.EyelashesPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeliner.EyelinerPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.FaceContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.HighlightContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facepaint.FacePaintPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.foundation.FaceFoundationPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.HairDyePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick.LipstickPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig.WigPanelFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.ExtraMenuItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.MainMenuItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.MakeupMenuAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.MakeupMenuGroup;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.MenuItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.MenuItemAnimator;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu.SubItem;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.futures.FutureObserver;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxErrors;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.SkuSessionIds;
import com.pf.common.utility.Unchecked;
import com.pf.common.utility.UriUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKFeatures;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import w.dialogs.BusyIndicatorDialog;

/**
 * Registered as the adapter's item-click listener, so taps on groups and top-level items arrive in
 * onItemClick, while sub-item taps are routed through each group's own ItemClickListener
 * (subItemListener).
 */
public class MakeupMenuBottomToolbar
    extends BottomToolbar
    implements FlexibleAdapter.OnItemClickListener
{

    /**
     * Created in onActivityCreated; every sub-item tap calls its ADD_Chalao_Counter(), so it has
     * to exist before the first tap reaches SubItemClickListener.onClick.
     */
    Meri_Add_Wali_Class meraAD;
    
    /**
     * The RecyclerView with id makeupMenu, found in initMenu; it is null until onActivityCreated
     * has run.
     */
    private RecyclerView menuView;
    private MakeupMenuAdapter menuAdapter;
    /**
     * Fixed, unmodifiable order built in the constructor: the Looks item is at index 0, which
     * enterLooks relies on when it refreshes item 0.
     */
    private final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> menuItems;
    /**
     * Built over the activity's decor view in initMenu; it is told about every sub-item tap and
     * cleared whenever a non-Looks feature is entered.
     */
    private NewIconCtrl iconCtrl;
    /**
     * Shared by enterLooks and onFeatureEntered: whichever of them completes first clears it and
     * skips its click event, so the automatic first entry is not counted as a user click.
     */
    private boolean firstLooks;
    /**
     * Adapter position last passed to scrollToPosition; enterLooks uses it to collapse and refresh
     * the group that was open.
     */
    private int selectedPosition;
    /**
     * Read by the layout manager's canScrollHorizontally; scheduleItemClick sets it false and
     * onMenuAnimationsFinished sets it true again once an expanded group's animation ends.
     */
    private boolean menuScrollEnabled = true;
    /**
     * Holds only the two FACE_CONTOUR controllers, keyed by CONTOUR and HIGHLIGHT, because both
     * share one BeautyMode and could not be told apart in modeControllers.
     */
    private final Map<ItemSubType, SubItemClickListener> subItemControllers = new EnumMap(ItemSubType.class);
    /**
     * Filled by the one-argument SubItemClickListener constructor; the SubItems built later in the
     * constructor look their click listener up here, so registration must come first.
     */
    private final Map<BeautyMode, SubItemClickListener> modeControllers = new EnumMap(BeautyMode.class);
    /**
     * Attached to every group; it intercepts the sub-item click to optionally show the try-look
     * popup before the click is replayed on the view holder.
     */
    private MakeupMenuGroup.ItemClickListener subItemListener = new MakeupMenuGroup.ItemClickListener() {
        @Override
        public void onItemClick(int position, ExpandableViewHolder viewHolder)
        {
            // Both the direct path and the dialog's try button run this same runnable, so a
            // premium user and a user who unlocks the look get identical click handling.
            Runnable localRunnable = () -> scheduleItemClick(viewHolder);
            // The popup is only shown while the activity passes the access check; otherwise the
            // click falls through and runs directly.
            boolean pass = AccessChecker.of(MakeupMenuBottomToolbar.this.getActivity()).pass();
            
            // Non-premium users first get a try-look popup, if a message for it is configured
            if (pass && !IAPInfo.getInstance().isPremium() && !TextUtils.isEmpty(EditorFacade.getInstance().getTryLookMessage()))
            {
                String message = EditorFacade.getInstance().getTryLookMessage();
                // requireNonNull throws if the fragment is no longer attached to an activity when
                // the popup would be shown.
                final ConfirmDialog confirmDialog = new ConfirmDialog(Objects.requireNonNull(MakeupMenuBottomToolbar.this.getActivity()), message);
                confirmDialog.setStoreListener(view -> openStorePage(view));
                // The click is replayed only after the unlock completes, so cancelling the dialog
                // or a failed unlock leaves the menu unchanged.
                confirmDialog.setTryListener(view -> confirmPurchase(localRunnable, view));
                confirmDialog.show();
                return;
            }
            // No popup needed (premium user, empty message, or failed access check), so the
            // delayed replay runs at once.
            localRunnable.run();
        }
        
        private void scheduleItemClick(ExpandableViewHolder viewHolder)
        {
            // Disables scrolling and sticky headers before the replay so the expansion animation
            // is not disturbed; onMenuAnimationsFinished turns both back on.
            MakeupMenuBottomToolbar.this.menuScrollEnabled = false;
            MakeupMenuBottomToolbar.this.menuAdapter.setDisplayHeadersAtStartUp(false).setStickyHeaders(false);
            // The replay waits 200 ms after the headers change, giving the adapter time to redraw
            // before the holder's click expands the group.
            MakeupMenuBottomToolbar.this.menuView.postDelayed(() -> performItemClick(viewHolder), 200L);
        }

        private void performItemClick(ExpandableViewHolder viewHolder) {
            // Calls the holder's own click handler on its root view, which makes the adapter
            // process the tap as if the user had made it.
            viewHolder.onClick(viewHolder.itemView);
        }

        private void openStorePage(View view) {
            // Opens the web store page built for the try-look popup source; the pending item click
            // is not replayed on this path.
            ActivityHelper.openUrl(MakeupMenuBottomToolbar.this.getActivity(),
                IAPWebStoreHelper.getStoreUrl("photoedit_try_look_popup"), false);
        }

        private void confirmPurchase(Runnable onConfirmed, View view) {
            // The busy indicator stays up during the unlock and is closed by doFinally whether the
            // unlock completes or fails; onConfirmed runs only on completion.
            final BusySession busySession = MakeupMenuBottomToolbar.this.openBusySession();
            MakeupMenuBottomToolbar.this.getEditViewActivity().unlockTryLook().doFinally(busySession::close)
                    .subscribe(RxActions.onComplete(onConfirmed::run));
        }
    };

    /**
     * Order matters here: the controllers are registered first, then SubItems read them from the
     * maps, then the groups are assembled into the final list.
     */
    public MakeupMenuBottomToolbar()
    {
        super();
        this.firstLooks = true;
        this.selectedPosition = 0;
        // Each listener registers itself in modeControllers or subItemControllers
        new SubItemClickListener(BeautyMode.BLUSH) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.SKIN_TONER) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.SHINE_REMOVAL) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.SKIN_SMOOTHER) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.BLEMISH_REMOVAL) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.CONTOUR_NOSE) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        // FACE_CONTOUR is registered twice with different subtypes; these two go into
        // subItemControllers only, never into modeControllers.
        new SubItemClickListener(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.FACE_CONTOUR, ItemSubType.CONTOUR) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.FACE_RESHAPER) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.FACE_ART) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.MUSTACHE) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_LINES) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_LASHES) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_SHADOW) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_ENLARGER) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_BAG_REMOVAL) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.RED_EYE_REMOVAL) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_BROW) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_CONTACT) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.DOUBLE_EYELID) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_SPARKLE) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.LIP_STICK) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.TEETH_WHITENER) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.WIG) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.HAIR_DYE) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EYE_WEAR) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.HAIR_BAND) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.NECKLACE) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.EARRINGS) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        new SubItemClickListener(BeautyMode.HAT) {
            @Override
            void afterEnter() {
                new YMKAllFeaturesClicksEvent.Builder(beautyMode.getEventFeature()).send();
            }
        };
        
        // Collects the top-level items in display order before it is frozen into menuItems at the
        // end of the constructor.
        List<AbstractFlexibleItem<? extends FlexibleViewHolder>> localList = new LinkedList();
        // Uses its own LooksClickListener instead of a SubItemClickListener, so Looks never goes
        // through the SKU wait or panel-class lookup.
        MainMenuItem looksItem = new MainMenuItem(R.drawable.image_selector_bottombar_main_looks_btn,
                                                  R.string.makeup_mode_looks, new LooksClickListener(),
                                                  MakeupMode.LOOKS);
        // Each group carries its MakeupMode, used by selectMenuItem to find the group for a
        // BeautyMode, and a saving-page operation sent when the group is expanded.
        MakeupMenuGroup mouthGroup = new MakeupMenuGroup(R.drawable.image_selector_group_mouse,
                                                      R.string.makeup_mode_mouth, MakeupMode.MOUTH,
                                                      YMKSavingPageEvent.Operation.MOUTH);
        // Sub-item order matters: after a group expands, onMenuAnimationsFinished clicks sub-item
        // 0, so lipstick opens first for the mouth group and skin smoother for the face group.
        mouthGroup.addSubItem(
            new SubItem(R.drawable.image_selector_mouse_lip_color, R.string.beautifier_lip_stick,
                        this.modeControllers.get(BeautyMode.LIP_STICK), BeautyMode.LIP_STICK,
                        mouthGroup));
        mouthGroup.addSubItem(
            new SubItem(R.drawable.image_selector_mouse_teeth, R.string.beautifier_teeth_whitener,
                        this.modeControllers.get(BeautyMode.TEETH_WHITENER),
                        BeautyMode.TEETH_WHITENER, mouthGroup));
        MakeupMenuGroup faceGroup = new MakeupMenuGroup(R.drawable.image_selector_group_face,
                                                     R.string.makeup_mode_face, MakeupMode.FACE,
                                                     YMKSavingPageEvent.Operation.FACE);
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_smoothener, R.string.beautifier_skin_smoothen,
                        this.modeControllers.get(BeautyMode.SKIN_SMOOTHER),
                        BeautyMode.SKIN_SMOOTHER, faceGroup));
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_foundation, R.string.beautifier_skin_whiten,
                        this.modeControllers.get(BeautyMode.SKIN_TONER), BeautyMode.SKIN_TONER,
                        faceGroup));
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_blush, R.string.beautifier_complexion,
                        this.modeControllers.get(BeautyMode.BLUSH), BeautyMode.BLUSH, faceGroup));
        // Contour and highlight take their listeners from subItemControllers and pass their
        // ItemSubType, which lets selectSubItem and getPanelClass tell them apart.
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_contour, R.string.beautifier_face_contour,
                        this.subItemControllers.get(ItemSubType.CONTOUR),
                        BeautyMode.FACE_CONTOUR, faceGroup, ItemSubType.CONTOUR));
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_highlight, R.string.beautifier_face_highlight,
                        this.subItemControllers.get(ItemSubType.HIGHLIGHT),
                        BeautyMode.FACE_CONTOUR, faceGroup, ItemSubType.HIGHLIGHT));
        faceGroup.addSubItem(new SubItem(R.drawable.image_selector_face_paint, R.string.beautifier_face_art,
                                   this.modeControllers.get(BeautyMode.FACE_ART), BeautyMode.FACE_ART,
                                   faceGroup));
        faceGroup.addSubItem(new SubItem(R.drawable.image_selector_face_shapere, R.string.beautifier_face_reshape,
                                   this.modeControllers.get(BeautyMode.FACE_RESHAPER),
                                   BeautyMode.FACE_RESHAPER, faceGroup));
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_nose, R.string.beautifier_contour_nose,
                        this.modeControllers.get(BeautyMode.CONTOUR_NOSE), BeautyMode.CONTOUR_NOSE,
                        faceGroup));
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_blemish, R.string.beautifier_pimple,
                        this.modeControllers.get(BeautyMode.BLEMISH_REMOVAL),
                        BeautyMode.BLEMISH_REMOVAL, faceGroup));
        faceGroup.addSubItem(
            new SubItem(R.drawable.image_selector_face_shine, R.string.beautifier_oil_removal,
                        this.modeControllers.get(BeautyMode.SHINE_REMOVAL),
                        BeautyMode.SHINE_REMOVAL, faceGroup));
        MakeupMenuGroup eyeGroup = new MakeupMenuGroup(R.drawable.image_selector_group_eye,
                                                    R.string.makeup_mode_eye, MakeupMode.EYE,
                                                    YMKSavingPageEvent.Operation.EYE);
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_liner, R.string.beautifier_eye_lines,
                                  this.modeControllers.get(BeautyMode.EYE_LINES), BeautyMode.EYE_LINES,
                                  eyeGroup));
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_lashes, R.string.beautifier_eye_lashes,
                                  this.modeControllers.get(BeautyMode.EYE_LASHES),
                                  BeautyMode.EYE_LASHES, eyeGroup));
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_shadow, R.string.beautifier_eye_shadow,
                                  this.modeControllers.get(BeautyMode.EYE_SHADOW),
                                  BeautyMode.EYE_SHADOW, eyeGroup));
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_brows, R.string.beautifier_eye_brow,
                                  this.modeControllers.get(BeautyMode.EYE_BROW), BeautyMode.EYE_BROW,
                                  eyeGroup));
        eyeGroup.addSubItem(
            new SubItem(R.drawable.image_selector_eye_contact, R.string.beautifier_eye_contact,
                        this.modeControllers.get(BeautyMode.EYE_CONTACT),
                        BeautyMode.EYE_CONTACT, eyeGroup));
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_bag, R.string.beautifier_eye_bag,
                                  this.modeControllers.get(BeautyMode.EYE_BAG_REMOVAL),
                                  BeautyMode.EYE_BAG_REMOVAL, eyeGroup));
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_enlarge, R.string.beautifier_enlarge_eye,
                                  this.modeControllers.get(BeautyMode.EYE_ENLARGER),
                                  BeautyMode.EYE_ENLARGER, eyeGroup));
        eyeGroup.addSubItem(
            new SubItem(R.drawable.image_selector_eye_brighten, R.string.beautifier_sparkle_eye,
                        this.modeControllers.get(BeautyMode.EYE_SPARKLE),
                        BeautyMode.EYE_SPARKLE, eyeGroup));
        eyeGroup.addSubItem(
            new SubItem(R.drawable.image_selector_eye_lid, R.string.beautifier_eyelid,
                        this.modeControllers.get(BeautyMode.DOUBLE_EYELID),
                        BeautyMode.DOUBLE_EYELID,
                        eyeGroup));
        eyeGroup.addSubItem(new SubItem(R.drawable.image_selector_eye_red_eye, R.string.beautifier_red_eye,
                                  this.modeControllers.get(BeautyMode.RED_EYE_REMOVAL),
                                  BeautyMode.RED_EYE_REMOVAL, eyeGroup));
        MakeupMenuGroup hairGroup = new MakeupMenuGroup(R.drawable.image_selector_group_hair,
                                                     R.string.makeup_mode_hair, MakeupMode.WIG,
                                                     YMKSavingPageEvent.Operation.HAIR);
        hairGroup.addSubItem(new SubItem(R.drawable.image_selector_hair_color, R.string.beautifier_hair_color,
                                   this.modeControllers.get(BeautyMode.HAIR_DYE), BeautyMode.HAIR_DYE,
                                   hairGroup));
        hairGroup.addSubItem(new SubItem(R.drawable.image_selector_hair_style, R.string.beautifier_hair_style,
                                   this.modeControllers.get(BeautyMode.WIG), BeautyMode.WIG,
                                   hairGroup));
        MakeupMenuGroup accessoryGroup = new MakeupMenuGroup(R.drawable.image_selector_group_accessories,
                                                          R.string.makeup_mode_accessories, MakeupMode.ACCESSORY,
                                                          YMKSavingPageEvent.Operation.ACCESSORIES);
        accessoryGroup.addSubItem(new SubItem(R.drawable.image_selector_accessories_eyewear,
                                        R.string.accessories_eyewear,
                                        this.modeControllers.get(BeautyMode.EYE_WEAR),
                                        BeautyMode.EYE_WEAR, accessoryGroup));
        accessoryGroup.addSubItem(new SubItem(R.drawable.image_selector_accessories_hair_band,
                                        R.string.accessories_hair_band,
                                        this.modeControllers.get(BeautyMode.HAIR_BAND),
                                        BeautyMode.HAIR_BAND,
                                        accessoryGroup));
        accessoryGroup.addSubItem(new SubItem(R.drawable.image_selector_accessories_necklace,
                                        R.string.accessories_necklace,
                                        this.modeControllers.get(BeautyMode.NECKLACE),
                                        BeautyMode.NECKLACE, accessoryGroup));
        accessoryGroup.addSubItem(new SubItem(R.drawable.image_selector_accessories_earrings,
                                        R.string.accessories_earrings,
                                        this.modeControllers.get(BeautyMode.EARRINGS),
                                        BeautyMode.EARRINGS, accessoryGroup));
        accessoryGroup.addSubItem(new SubItem(R.drawable.image_selector_accessories_hat, R.string.accessories_hat,
                                        this.modeControllers.get(BeautyMode.HAT), BeautyMode.HAT,
                                        accessoryGroup));
        // Every group shares the single subItemListener, so the try-look check applies to
        // sub-items of all five groups.
        mouthGroup.setItemClickListener(this.subItemListener);
        faceGroup.setItemClickListener(this.subItemListener);
        eyeGroup.setItemClickListener(this.subItemListener);
        hairGroup.setItemClickListener(this.subItemListener);
        accessoryGroup.setItemClickListener(this.subItemListener);
        // Looks goes first, at index 0, followed by the groups in the order mouth, face, eye,
        // hair, accessories.
        localList.add(looksItem);
        localList.add(mouthGroup);
        localList.add(faceGroup);
        localList.add(eyeGroup);
        localList.add(hairGroup);
        localList.add(accessoryGroup);
        
        // When quick launch is disabled an ExtraMenuItem is appended after the groups; the three
        // MainMenuItems built alongside it are not added to the list.
        if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            MainMenuItem ycpItem = new MainMenuItem( R.drawable.image_selector_bottombar_main_ycp_promotion_btn, R.string.makeup_ycp_promotion, new CoverGirlClickListener(), true);
            MainMenuItem ynpItem = new MainMenuItem( R.drawable.image_selector_bottombar_main_ycn_promotion_btn, R.string.makeup_ycn_promotion, new NailClickListener(), true);
            MainMenuItem ycfItem =  new MainMenuItem(R.drawable.feature_room_fun_cam_btn_gif, R.string.install_ycf, new FunCamClickListener(), true);
            localList.add(new ExtraMenuItem());
        }
        // Wrapped as unmodifiable, so the menu's top-level items cannot change after construction;
        // the adapter gets this list in initMenu.
        this.menuItems = Collections.unmodifiableList(localList);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // initMenu needs both the activity's window and this fragment's view, which are available
        // by this callback.
        super.onActivityCreated(savedInstanceState);
        initMenu();
        meraAD = new Meri_Add_Wali_Class(getActivity());
    }

    private EditViewActivity.BusySessions getBusySession()
    {
        // Returns null when the host is not an EditViewActivity, so callers must check the result
        // before closing sessions.
        return getEditViewActivity() == null ? null : getEditViewActivity().getBusySessions();
    }
    
    /**
     * Chooses the feature opened when the editor starts: a download template first, then an SKU
     * try-it URL, then a picked color, and lipstick when none of these is pending. While the
     * image's face data is not ready it registers a scan-face observer and waits.
     */
    public void enterPanel2()
    {
        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()", new NotAnError());
        final EditViewActivity editViewActivity = (EditViewActivity)getActivity();
        if (editViewActivity == null)
        {
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::editViewActivity == null");
            return;
        }
        
        // Without busy sessions nothing could be closed later, so the method stops before showing
        // any indicator.
        final EditViewActivity.BusySessions busySessions = getBusySession();
        if (busySessions == null)
        {
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::busySessions == null");
            return;
        }
        // When a feature-room switch is needed, the init and launch sessions are closed and no
        // panel is entered from here.
        if (BottomToolbar.needSwitchFeatureRoom(getActivity()))
        {
            busySessions.initSession.close();
            busySessions.launchSession.close();
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::needSwitchFeatureRoom");
            return;
        }
        
        
        // Passes 30 000 ms (30 seconds converted to milliseconds); the resulting session is stored
        // in panelSessions so later branches and enterMode can close it.
        final BusySession localBusySession = editViewActivity.showBusyIndicator(TimeUnit.SECONDS.toMillis(30L), BusyIndicatorDialog.Text.NO_CHANGE.stringResId);
        busySessions.panelSessions.setSession(localBusySession);
        busySessions.initSession.close();
        busySessions.launchSession.close();
        final ColorPickerUnit.PickedColor colorPicker = ColorPickerUnit.getPickedColor(getActivity());
        final DownloadUseUtils.UseTemplate localUseTemplate = DownloadUseUtils.getUseTemplate(getActivity());
        // An accessory template may arrive with no beauty mode; it is resolved from the template's
        // info by typeGUID, and requireNonNull throws if that info is missing.
        if ((localUseTemplate != null) && (localUseTemplate.makeupMode == MakeupMode.ACCESSORY) && (localUseTemplate.beautyMode == BeautyMode.UNDEFINED))
        {
            localUseTemplate.beautyMode = Objects.requireNonNull(PanelDataCenter.getTemplateInfo(localUseTemplate.typeGUID)).getBeautyMode();
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::useTemplate=" + localUseTemplate);
        }
        // The try-it URL is only consulted when no beauty mode is active yet; otherwise it stays
        // null and that source is skipped.
        final SkuTemplateUtils.SkuTryItUrl localSkuTryItUrl = StatusManager.getInstance().getBeautyMode() == BeautyMode.UNDEFINED
                ? SkuTemplateUtils.getSkuTryItUrl(getActivity()) : null;
        final ImageStateInfo info = StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getImageId());
        // No pending source at all: enter lipstick at once if the face index is not -2, otherwise
        // after the scan-face observer fires.
        if ((localUseTemplate == null) && (localSkuTryItUrl == null) && (colorPicker == null))
        {
            if ((info != null) && (info.getFaceIndex() != -2))
            {
                enterMakeupMode(MakeupMode.MOUTH, BeautyMode.LIP_STICK);
                return;
            }
            // The observer removes itself first so it acts on a single scan result; a null
            // ImageStateInfo closes the panel busy session and enters nothing.
            editViewActivity.addScanFaceCompleteObserver(new EditViewActivity.ScanFaceCompleteObserver() {
                @Override
                public void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean completed) {
                    editViewActivity.removeScanFaceCompleteObserver(this);
                    if (imageStateInfo == null) {
                        busySessions.panelSessions.close();
                        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 2");
                        return;
                    }
                    enterMakeupMode(MakeupMode.MOUTH, BeautyMode.LIP_STICK);
                }
            });
            return;
        }
        // A pending source exists, but with missing info or face index -2 the entry is deferred
        // until the scan completes, keeping the same template, URL, color priority.
        if ((info == null) || (info.getFaceIndex() == -2))
        {
            editViewActivity.addScanFaceCompleteObserver(new EditViewActivity.ScanFaceCompleteObserver() {
                @Override
                public void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean completed) {
                    editViewActivity.removeScanFaceCompleteObserver(this);
                    if (imageStateInfo == null) {
                        busySessions.panelSessions.close();
                        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 1");
                        return;
                    }
                    if (localUseTemplate != null) {
                        enterMakeupMode(localUseTemplate.makeupMode, localUseTemplate.beautyMode);
                    } else if (localSkuTryItUrl != null) {
                        enterMakeupMode(SkuTemplateUtils.toBeautyMode(localSkuTryItUrl.category).getMakeupMode(),
                                SkuTemplateUtils.toBeautyMode(localSkuTryItUrl.category));
                    } else {
                        // Reaching this else means the template and URL are null, and the check at
                        // the top of the method guarantees colorPicker is then non-null.
                        enterMakeupMode(colorPicker.getBeautyMode().getMakeupMode(), colorPicker.getBeautyMode());
                    }
                }
            });
    return;
    }
    // From here on the face is ready; each branch compares the target with the current mode and
    // only closes the busy session when they already match.
    MakeupMode currentMode = StatusManager.getInstance().getMakeupMode();
    BeautyMode currentBeauty = StatusManager.getInstance().getBeautyMode();
    if (localUseTemplate != null)
    {
        // Example: with MOUTH and LIP_STICK already active and a template for MOUTH and LIP_STICK,
        // the indicator is closed and no panel is re-entered.
        if ((currentMode == localUseTemplate.makeupMode) && (localUseTemplate.beautyMode == currentBeauty))
        {
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 1");
            busySessions.panelSessions.close();
            return;
        }
        enterMakeupMode(localUseTemplate.makeupMode, localUseTemplate.beautyMode);
        return;
    }
    if (localSkuTryItUrl != null)
    {
        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 2");
        
        MakeupMode cmode = SkuTemplateUtils.toBeautyMode(localSkuTryItUrl.category).getMakeupMode();
        
        BeautyMode cbeauty = SkuTemplateUtils.toBeautyMode(localSkuTryItUrl.category);
        if ((currentMode == cmode) && (currentBeauty == cbeauty))
        {
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
            busySessions.panelSessions.close();
            return;
        }
        // The subtype is taken from the intent's "subType" extra if present, otherwise from the
        // cached SKU metadata of skuGuid, and stays NONE when neither is set.
        Intent localIntent = editViewActivity.getIntent();
        ItemSubType itemSubType = ItemSubType.NONE;
        if ((localIntent != null) && (!TextUtils.isEmpty(localIntent.getStringExtra("subType"))))
        {
            itemSubType = ItemSubType.parse(cbeauty, localIntent.getStringExtra("subType"));
        }
        else if (!TextUtils.isEmpty(localSkuTryItUrl.skuGuid))
        {
            itemSubType = ItemSubType.parse(cbeauty, SkuManager2.getSkuCacheDefault()
                    .getMetadata(localSkuTryItUrl.skuGuid, SkuUtils.getItemGuid(localSkuTryItUrl.skuGuid)).getSubType());
        }
        // Uses enterMode instead of enterMakeupMode so the resolved subtype (for example highlight
        // versus contour) reaches getSubItemController.
        enterMode(cmode, cbeauty, itemSubType);
        return;
    }
    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
    // Only a picked color can remain at this point, since the template and URL branches both
    // returned.
    MakeupMode localMakeupMode1 = colorPicker.getBeautyMode().getMakeupMode();
    BeautyMode localBeautyMode1 = colorPicker.getBeautyMode();
    if ((currentMode == localMakeupMode1) && (currentBeauty == localBeautyMode1))
    {
        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
        busySessions.panelSessions.close();
        return;
    }
    enterMakeupMode(localMakeupMode1, localBeautyMode1);
    }
    
    /**
     * Must run after the view exists: it wires the adapter, layout manager and animator to
     * menuView and sets the saving-page type to MAKEUP.
     */
    private void initMenu() {
        this.iconCtrl = new NewIconCtrl(Objects.requireNonNull(getActivity()).getWindow().getDecorView());
        this.menuView = ((RecyclerView)Objects.requireNonNull(getView()).findViewById(R.id.makeupMenu));
        this.menuAdapter = new MakeupMenuAdapter(this.menuItems, this);
        // Expanding one group collapses any other, so at most one group is open and
        // selectedPosition tracks it.
        this.menuAdapter.setAutoCollapseOnExpand(true);
        this.menuAdapter.setAnimateToLimit(Integer.MAX_VALUE);
        // Headers start visible and sticky; scheduleItemClick turns both off for the duration of a
        // replayed click.
        this.menuAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        // The overridden canScrollHorizontally() ANDs the parent
        // result with menuScrollEnabled, so it always returns false while scrolling is disabled.
        this.menuView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false)
        {
            @Override
            public boolean canScrollHorizontally() {
                return (super.canScrollHorizontally()) &&
                (MakeupMenuBottomToolbar.this.menuScrollEnabled);
            }
        });
        this.menuView.setItemAnimator(new MenuItemAnimator(new LinearInterpolator()));
        this.menuView.setAdapter(this.menuAdapter);
        // The recycled-view pool keeps no group views, so a group's view holder is never reused
        // from the pool for another group.
        this.menuView.getRecycledViewPool().setMaxRecycledViews(MakeupMenuGroup.VIEW_TYPE, 0);
        this.menuAdapter.notifyDataSetChanged();
        YMKSavingPageEvent.setPageType(YMKSavingPageEvent.PageType.MAKEUP);
    }
    
    /**
     * Skips the work when both mode and subtype already match StatusManager; otherwise it opens
     * and scrolls to the right group and then runs the controller's handleSelection, which does
     * the actual panel switch.
     */
    private void enterBeautyMode(BeautyMode beautyMode, ItemSubType itemSubType) {
        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel(BeautyMode)", new NotAnError());
        BeautyMode currentBeauty = StatusManager.getInstance().getBeautyMode();
        ItemSubType localItemSubType1 = StatusManager.getInstance().getItemSubType();
        if ((currentBeauty == beautyMode) && (localItemSubType1 == itemSubType))
        {
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel(BeautyMode)::return");
            return;
        }
        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel(BeautyMode)::beautyMode=" + beautyMode);
        selectMenuItem(beautyMode, itemSubType);
        // For FACE_CONTOUR the controller comes from subItemControllers, for every other mode from
        // modeControllers.
        getSubItemController(beautyMode, itemSubType).handleSelection();
    }
    
    /**
     * Shorthand for enterMode with ItemSubType.NONE; for FACE_CONTOUR this ends up on the contour
     * controller through getSubItemController's fallback.
     */
    public void enterMakeupMode(MakeupMode makeupMode, BeautyMode beautyMode)
    {
        enterMode(makeupMode, beautyMode, ItemSubType.NONE);
    }

    /**
     * A defined beauty mode opens its feature and closes the panel busy session; an undefined or
     * null beauty mode is accepted only together with LOOKS.
     */
    public void enterMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType localItemSubType1) {
        Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel(MakeupMode, BeautyMode)", new NotAnError());
        MakeupMode localMakeupMode2 = StatusManager.getInstance().getMakeupMode();
        if ((beautyMode != BeautyMode.UNDEFINED) && (beautyMode != null))
        {
            // Sets the makeup mode with the second argument false, unlike enterFeatureRoom, which
            // passes true when it changes the mode.
            StatusManager.getInstance().setMakeupMode(makeupMode, false);
            enterBeautyMode(beautyMode, localItemSubType1);
            EditViewActivity.BusySessions localBusySession1 = getBusySession();
            if (localBusySession1 != null)
            {
                // Closed right after enterBeautyMode starts the switch, so the 30 000 ms indicator
                // from enterPanel2 does not stay up while handleSelection shows its own session.
                localBusySession1.panelSessions.close();
            }
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel(MakeupMode, BeautyMode)::beautyMode=" + beautyMode);
        }
        else {
            // Any other makeup mode without a beauty mode is treated as a programming error and
            // throws AssertionError.
            if (makeupMode != MakeupMode.LOOKS) {
            throw new AssertionError("Should not be here!");
            }
            // Entering Looks again while already in Looks does nothing besides the log line.
            if (localMakeupMode2 != MakeupMode.LOOKS) {
                StatusManager.showPanel(new PanelOptions.PanelOptionsBuilder().setTop(-1).setBottom(-1).setLeft(-1).setRight(4).setCenter(-1).build());
                new YMKFeatureEnterEvent(YMKFeatures.EventFeature.Looks).send();
                enterLooks();
            }
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel(MakeupMode, BeautyMode)::LOOKS");
        }
    }
    
    /**
     * New-item icons are cleared on any mode change except to LOOKS or UNDEFINED.
     */
    @Override
    protected void onMakeupModeChanged(MakeupMode makeupMode)
    {
        boolean bool = false;
        if (makeupMode != MakeupMode.LOOKS) {
            bool = true;
        }
        if ((makeupMode != MakeupMode.UNDEFINED) && (bool)) {
            clearNewIcon();
        }
    }

    private void clearNewIcon() {
        this.iconCtrl.clearIcons();
    }
    
    /**
     * Waits for the current panel's task to finish, then closes the feature room and shows the
     * Looks panel, updating StatusManager and the menu. Both callbacks are wrapped with the access
     * filter, so nothing runs after the activity goes away.
     */
    private void enterLooks() {
        getTooltip().dismiss();
        final EditViewActivity editViewActivity = getEditViewActivity();
        final ActivityUtils.HangUpFilter filter = AccessChecker.of(editViewActivity);
        // Returning here leaves the bottom panel visible; it is hidden only once access passes.
        if (!filter.pass()) {
            return;
        }
        editViewActivity.setBottomPanelVisible(false);
        // onSuccess and onFailure are empty; only onFinished acts, so Looks is entered whether the
        // previous panel's task succeeded or failed.
        FutureUtils.addCallback(getPanelTaskFuture(), AccessChecker.wrap(filter, new ResultCallback<BeautifierTaskInfo>()
        {
            @Override
            public void onSuccess(BeautifierTaskInfo beautifierTaskInfo) {}
            
            @Override
            public void onFailure(Throwable throwable) {}
            
            @Override
            public void onFinished()
            {
                // Checked again because the activity may have become unusable while the panel task
                // was running.
                if (filter.pass())
                {
                    // Collapses the open group before leaving, so returning from Looks starts with
                    // every group closed.
                    if (MakeupMenuBottomToolbar.this.menuAdapter.isExpanded(MakeupMenuBottomToolbar.this.selectedPosition)) {
                        MakeupMenuBottomToolbar.this.menuAdapter.collapse(MakeupMenuBottomToolbar.this.selectedPosition);
                    }
                    editViewActivity.closeFeatureRoom(AccessChecker.wrap(filter, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            editViewActivity.showLooksPanel();
                            // Looks has no beauty mode, so it is reset to UNDEFINED;
                            // enterBeautyMode's same-mode check then never matches a real feature.
                            StatusManager.getInstance().setMakeupMode(MakeupMode.LOOKS, true);
                            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
                            // Item 0 is the Looks entry and selectedPosition is the group last
                            // opened; both are redrawn to show the new selection.
                            MakeupMenuBottomToolbar.this.menuAdapter.notifyItemChanged(0);
                            MakeupMenuBottomToolbar.this.menuAdapter.notifyItemChanged(MakeupMenuBottomToolbar.this.selectedPosition);
                            YMKFeatureRoomOperationEvent.setCurrentFeature(YMKFeatures.EventFeature.Looks.getEventName());
                            // The first arrival clears firstLooks and sends no click event; every
                            // later arrival sends the Looks click event.
                            if (MakeupMenuBottomToolbar.this.firstLooks)
                            {
                                MakeupMenuBottomToolbar.this.firstLooks = false;
                                return;
                            }
                            new YMKAllFeaturesClicksEvent.Builder(YMKFeatures.EventFeature.Looks).send();
                        }
                    }));
                }
            }
        }));
    }
    
    /**
     * FACE_CONTOUR falls back to the CONTOUR controller when the subtype has none registered; for
     * example NONE from enterMakeupMode maps to contour, while HIGHLIGHT keeps its own controller.
     */
    private SubItemClickListener getSubItemController(BeautyMode beautyMode, ItemSubType itemSubType)
    {
        if (beautyMode == BeautyMode.FACE_CONTOUR) {
            Map localMap = this.subItemControllers;
            if (this.subItemControllers.get(itemSubType) == null) {
                itemSubType = ItemSubType.CONTOUR;
            }
            return (SubItemClickListener) localMap.get(itemSubType);
        }
        return modeControllers.get(beautyMode);
    }
    
    /**
     * Returns the current panel's task future, or an already-cancelled future when the top toolbar
     * cannot be reached or shows no panel, so callers always get a future and never null.
     */
    private ListenableFuture<BeautifierTaskInfo> getPanelTaskFuture() {
        TopToolBar topToolbar = null;
        try {
            topToolbar = requireTopToolBar();
        } catch (Throwable th) {
            Log.debug("MakeupMenuBottomToolbar", "Fragment destroyed.", th);
        }

        BasePanel panel;
        if (topToolbar != null) {
            panel = topToolbar.getCurrentPanel();
            if (panel != null) {
                return panel.getTaskFuture();
            }
        }
        return Futures.immediateCancelledFuture();
    }
    
    /**
     * Only a current panel that implements LeavablePanel can block a switch through canLeave; a
     * missing toolbar or any other panel type counts as ready.
     */
    private boolean isPanelReady() {
        BasePanel panel;
        TopToolBar topToolbar = null;
        try {
            topToolbar = requireTopToolBar();
        } catch (Throwable th) {
            Log.debug("MakeupMenuBottomToolbar", "Fragment destroyed.", th);
        }

        if (topToolbar != null) {
            panel = topToolbar.getCurrentPanel();
            if (panel instanceof LeavablePanel) {
                return ((LeavablePanel) panel).canLeave();
            }
        }

        return true;
    }

    /**
     * Always returns false. A MenuItem tapped while the tooltip is showing gets its own click and
     * dismisses the tooltip; a group tap is handed on to animation-driven handling; anything else
     * is ignored here.
     */
    @Override
    public boolean onItemClick(View view, int position)
    {
        AbstractFlexibleItem localC1 = (AbstractFlexibleItem) this.menuAdapter.getItem(position);

        if ((localC1 instanceof MenuItem) && !getTooltip().isDismissed()) {
            ((MenuItem) localC1).performClick();
            getTooltip().dismiss();
            return false;
        }
        if ((localC1 instanceof MakeupMenuGroup)) {
            
            final MakeupMenuGroup localMakeupMenuGroup = (MakeupMenuGroup)localC1;
            // The group's expansion state is read at tap time and decides later whether sub-item 0
            // is clicked automatically.
            final boolean bool = localMakeupMenuGroup.isExpanded();
            // A busy session covers the expand or collapse animation and is closed in
            // onMenuAnimationsFinished; without an EditViewActivity the empty session is used.
            final BusySession localSession = getEditViewActivity() != null
                    ? getEditViewActivity().createBusySession(0L, 0) : BusySession.EMPTY;
            
            // Posted so the listener is installed on the animator after the adapter has queued the
            // change animations from this tap.
            this.menuView.post(() -> onGroupToggled(bool, localMakeupMenuGroup, localSession));
                
            // Scrolls the group to the start offset, records it as selectedPosition and sends the
            // group's saving-page operation event.
            if (bool)
            {
                scrollToPosition(position);
                new YMKSavingPageEvent(localMakeupMenuGroup.getOperation()).send();
            }
            return false;
        }
        return false;
    }

    /**
     * Installs a one-shot handler that fires when the menu's running item animations finish.
     */
    private void onGroupToggled(boolean expanded, MakeupMenuGroup group, BusySession session) {
        final MenuItemAnimator localMenuItemAnimator = (MenuItemAnimator) this.menuAdapter.getRecyclerView().getItemAnimator();
        localMenuItemAnimator.setFinishedListener(() -> onMenuAnimationsFinished(expanded, group, localMenuItemAnimator, session));
    }

    /**
     * Runs after the menu animations end: an expanded group clicks its first sub-item and restores
     * scrolling and sticky headers, while a collapsed eye group forces a full redraw. The busy
     * session closes in every case.
     */
    private void onMenuAnimationsFinished(boolean expanded, MakeupMenuGroup group,
            MenuItemAnimator itemAnimator, BusySession session) {
        Log.debug("MakeupMenuBottomToolbar", "onItemClick#menuAnimator.onAnimationsFinished");
        if (expanded) {
            ((SubItem) group.getSubItem(0)).performClick();
            // The listener is removed only on this path, so later animations do not click sub-item
            // 0 again.
            itemAnimator.setFinishedListener(null);
            this.menuScrollEnabled = true;
            this.menuAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        } else if (group.getMakeupMode() == MakeupMode.EYE) {
            this.menuView.post(() -> collapseMenu());
        }
        session.close();
    }
    
    private void collapseMenu()
    {
        // A full data-set refresh rather than a ranged change, so every visible item is rebound
        // after the eye group collapses.
        this.menuAdapter.notifyDataSetChanged();
    }
    
    /**
     * Negative positions are clamped to 0 before scrolling; the item is placed R.dimen.t36dp
     * pixels from the start edge, and selectedPosition keeps the unclamped value.
     */
    private void scrollToPosition(int newPosition) {
        this.selectedPosition = newPosition;
        ((LinearLayoutManager)this.menuView.getLayoutManager()).scrollToPositionWithOffset(Math.max(newPosition, 0), ResourceUtils.getDimensionPixelSize(R.dimen.t36dp));
    }
    
    /**
     * With a real subtype it matches on subtype only, otherwise on BeautyMode; it scrolls to the
     * first match and stops, and does nothing if no sub-item matches.
     */
    private void selectSubItem(MakeupMenuGroup store, BeautyMode beautyMode, ItemSubType itemSubType) {
        for (SubItem smi : store.getSubItems()) {
            if (itemSubType != null && itemSubType != ItemSubType.NONE) {
                if (smi.getItemSubType() != itemSubType) continue;
                ItemScroller.scrollTo(this.menuView, this.menuAdapter.getGlobalPositionOf(smi));
            } else {
                if (smi.getBeautyMode() != beautyMode) continue;
                ItemScroller.scrollTo(this.menuView, this.menuAdapter.getGlobalPositionOf(smi));
            }
            break;
        }
    }
    
    /**
     * Expands the first group whose MakeupMode equals the beauty mode's, scrolls to it, then to
     * the sub-item; the Looks and extra items are not groups and are skipped.
     */
    private void selectMenuItem(BeautyMode beautyMode, ItemSubType itemSubType) {
        for (AbstractFlexibleItem<? extends FlexibleViewHolder> iter : this.menuItems) {
            if(iter instanceof MakeupMenuGroup){
                MakeupMenuGroup store = (MakeupMenuGroup) iter;
                if (beautyMode.getMakeupMode() != store.getMakeupMode()) continue;
                this.menuAdapter.expand(store);
                scrollToPosition(this.menuAdapter.getGlobalPositionOf((IFlexible)store));
                selectSubItem(store, beautyMode, itemSubType);
                return;
            }
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.bottom_toolbar_main_menu_flattened;
    }
    
    /**
     * First promotion entry: it applies the panel currently being edited, then exports the image
     * and hands it to another app, or opens the market listing when that app is missing.
     */
    private class CoverGirlClickListener
        implements View.OnClickListener
    {
        private CoverGirlClickListener() {}

        /**
         * Returns null instead of throwing when the fragment is gone, so both onClick and the
         * later refresh become no-ops.
         */
        private TopToolBar getTopToolBar() {
            try {
                return MakeupMenuBottomToolbar.this.requireTopToolBar();
            } catch (Throwable th) {
                Log.debug("MakeupMenuBottomToolbar", "Fragment destroyed.", th);
                return null;
            }
        }

        /**
         * The busy session covers applyCurrentPanel and is closed in onFinished before the other
         * app is opened, whatever the apply result.
         */
        @Override
        public void onClick(View view) {
            TopToolBar topToolbar = getTopToolBar();
            if (topToolbar != null) {
                final BusySession session = MakeupMenuBottomToolbar.this.openBusySession();
                FutureUtils.addCallback(topToolbar.applyCurrentPanel(), AccessChecker.wrap(AccessChecker.of(MakeupMenuBottomToolbar.this.getActivity()), new ResultCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onFinished() {
                        session.close();
                        CoverGirlClickListener.this.openCoverGirl();
                    }

                    @Override
                    public void onSuccess(BeautifierTaskInfo beautifierTaskInfo) {
                    }

                    @Override
                    public void onFailure(Throwable th) {
                    }
                }));
            }
        }

        private void openCoverGirl() {
            // Static flag on EditViewActivity, set before starting the hand-off to another app.
            EditViewActivity.launchingOtherApp = true;
            // When the export and hand-off future finishes, the top toolbar is refreshed if the
            // fragment still has one; success and failure themselves do nothing here.
            FutureUtils.addCallback(launchOrInstall("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxxxxxxx.action.CollagePreLoad", null, "lobby_covergirl"), AccessChecker.wrap(AccessChecker.of(MakeupMenuBottomToolbar.this.getActivity()), new ResultCallback<Exporter.ExportResult>() {
                @Override
                public void onFinished() {
                    TopToolBar topToolbar = CoverGirlClickListener.this.getTopToolBar();
                    if (topToolbar != null) {
                        topToolbar.refresh();
                    }
                }

                @Override
                public void onSuccess(Exporter.ExportResult exportResult) {
                }

                @Override
                public void onFailure(Throwable th) {
                }
            }));
            new YMKAllFeaturesClicksEvent.Builder(YMKAllFeaturesClicksEvent.PromotionFeature.COVER_GIRL).send();
        }

        /**
         * Three outcomes: package missing opens the market and returns a cancelled future; package
         * present without a matching activity starts its launch intent and also returns a
         * cancelled future; otherwise it exports the current image and sends it.
         */
        private ListenableFuture<Exporter.ExportResult> launchOrInstall(final String targetPackage, String startClass, final String mType, final String str) {
            final BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) MakeupMenuBottomToolbar.this.getActivity();
            if (PackageUtils.isInstalled(Globals.getContext(), targetPackage)) {
                // Asks for an activity in targetPackage matching startClass, the DEFAULT category
                // and mType; mType is null for the only call in this file.
                final ActivityInfo findActivity = PackageUtils.findActivity(Globals.getContext().getPackageManager(), targetPackage, startClass, "android.intent.category.DEFAULT", mType);
                if (findActivity == null) {
                    MakeupMenuBottomToolbar.this.startActivity(Globals.getContext().getPackageManager().getLaunchIntentForPackage(targetPackage));
                    return Futures.immediateCancelledFuture();
                }
                // The indicator stays up while the export runs and is closed in the export
                // callback's onFinished on success or failure.
                final BusySession busySession = Objects.requireNonNull(baseFragmentActivity).showBusyIndicator(0L, 0);
                Exporter.ExportParams exportOptions = ViewEngine.getInstance().getExportParams(EditorFacade.statusManager.getImageId());
                return FutureUtils.addCallback(Exporter.export(StatusManager.getInstance().getImageId(), null, exportOptions), new ResultCallback<Exporter.ExportResult>() {
                    @Override
                    public void onFinished() {
                        busySession.close();
                    }

                    @Override
                    public void onSuccess(final Exporter.ExportResult exportResult) {
                        // Sends the exported file both as a content URI stream and as a PHOTO_URI
                        // string, plus the cross-app type; flag 1 is
                        // Intent.FLAG_GRANT_READ_URI_PERMISSION so the receiver can read the
                        // stream.
                        Intent intent = new Intent().setClassName(findActivity.packageName, findActivity.name).addCategory("android.intent.category.DEFAULT").setAction("android.intent.action.SEND").setType(mType).putExtra("android.intent.extra.STREAM", UriUtils.toContentUri(Uri.fromFile(exportResult.getFile()))).putExtra("PHOTO_URI", Uri.fromFile(exportResult.getFile()).toString()).putExtra("CrossType", CrossType.YMK_LOBBY_COVERGILR.getType()).addFlags(1);
                        try {
                            MakeupMenuBottomToolbar.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If the matched activity cannot be started, the user is sent to the
                            // market listing instead.
                            MarketLauncher.openMarket(MakeupMenuBottomToolbar.this.getActivity(), targetPackage, "ymk", str);
                        }
                    }

                    @Override
                    public void onFailure(Throwable th) {
                        // A failed export also falls back to the market listing, so the tap always
                        // leads somewhere.
                        MarketLauncher.openMarket(MakeupMenuBottomToolbar.this.getActivity(), targetPackage, "ymk", str);
                    }
                });
            }
            MarketLauncher.openMarket(MakeupMenuBottomToolbar.this.getActivity(), targetPackage, "ymk", str);
            return Futures.immediateCancelledFuture();
        }
    }

    /**
     * Promotion entry that opens another app through a URI carrying the cross-app type, without
     * exporting the image, then sends the promotion click event.
     */
    private class FunCamClickListener implements View.OnClickListener {
        private FunCamClickListener() {
        }

        @Override
        public void onClick(View view) {
            EditViewActivity.launchingOtherApp = true;
            Intents.openCrossApp(MakeupMenuBottomToolbar.this.getActivity(), Uri.parse("ycf://action_funcam?CrossType=" + CrossType.YMK_LOBBY_YCF.getType()), "ymk", "lobby_ycf");
            new YMKAllFeaturesClicksEvent.Builder(YMKAllFeaturesClicksEvent.PromotionFeature.FUN_CAM).send();
        }
    }

    /**
     * Opens the nail app through its URI when the package is installed and falls back to the
     * market listing when it is missing or the intent finds no activity; the promotion event is
     * sent either way.
     */
    private class NailClickListener implements View.OnClickListener {
        private NailClickListener() {
        }

        @Override
        public void onClick(View view) {
            EditViewActivity.launchingOtherApp = true;
            if (PackageUtils.isInstalled(Globals.getContext(), "xxxxxxxxxxxxxx")) {
                Uri uri = Uri.parse("ycn://action_modelhand?CrossType=" + CrossType.YMK_LOBBY_NAIL.getType());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    MakeupMenuBottomToolbar.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketLauncher.openMarket(MakeupMenuBottomToolbar.this.getActivity(), "xxxxxxxxxxxxxx", "ymk", "lobby_nail");
                }
            } else {
                MarketLauncher.openMarket(MakeupMenuBottomToolbar.this.getActivity(), "xxxxxxxxxxxxxx", "ymk", "lobby_nail");
            }
            new YMKAllFeaturesClicksEvent.Builder(YMKAllFeaturesClicksEvent.PromotionFeature.NAILS).send();
        }
    }


    /**
     * One instance per feature; its constructor registers it in a controller map. Selection waits
     * for SKU data and the current panel's task, then enterFeatureRoom swaps in the panel class
     * chosen from beautyMode and subType.
     */
    abstract class SubItemClickListener
            implements View.OnClickListener {
        /**
         * Fixed at construction; together with subType it identifies which feature the listener
         * opens and is compared with StatusManager to skip redundant switches.
         */
        final BeautyMode beautyMode;
        ItemSubType subType = ItemSubType.NONE;

        /**
         * Final so subclasses cannot skip the icon update or the counter call; enterBeautyMode
         * calls handleSelection directly and bypasses both.
         */
        @Override
        public final void onClick(View view) {
            MakeupMenuBottomToolbar.this.iconCtrl.onItemClicked(view);
            handleSelection();
            MakeupMenuBottomToolbar.this.meraAD.ADD_Chalao_Counter();
        }

        /**
         * Switches to this listener's feature unless access fails, the current panel refuses to
         * leave, another switch is running, or the feature is already active; every early exit
         * closes the busy session.
         */
        private void handleSelection() {
            Log.debug("MakeupMenuBottomToolbar", "subItem onClick then call enter()");
            BusySession session = MakeupMenuBottomToolbar.this.getEditViewActivity() != null ? MakeupMenuBottomToolbar.this.getEditViewActivity().createBusySession(0L, 0) : BusySession.EMPTY;
            // Both the activity and this fragment must pass; the combined filter also guards the
            // async callback below.
            final ActivityUtils.HangUpFilter filter = AccessChecker.all(AccessChecker.of(MakeupMenuBottomToolbar.this.getActivity()), AccessChecker.of(MakeupMenuBottomToolbar.this));
            if (filter.pass()) {
                MakeupMenuBottomToolbar.this.getTooltip().dismiss();
            }
            // isFeatureSwitchEnabled is false while a previous switch is running, so a tap during
            // a switch only closes its session.
            if (filter.pass() && MakeupMenuBottomToolbar.this.isPanelReady() && StatusManager.getInstance().isFeatureSwitchEnabled()) {
                // Same mode and subtype means the panel is already open, so nothing is re-entered.
                if (StatusManager.getInstance().getBeautyMode() == this.beautyMode && StatusManager.getInstance().getItemSubType() == this.subType) {
                    session.close();
                    return;
                }
                // Disabled before the async wait and re-enabled in the UI-thread runnable at the
                // end of enterFeatureRoom, which keeps switches from overlapping.
                StatusManager.getInstance().setFeatureSwitchEnabled(false);
                Log.debug("MakeupMenuBottomToolbar", "Call createInitLocalSkuFuture()");
                final BusySession customVarS = session;
                // Chains two waits: first SKU readiness for this feature type, then the current
                // panel's task future; the callback is dispatched on the main thread.
                FutureUtils.addCallback(FutureObserver.from(waitForSkuReady()).transformAsync(new AsyncFunction<String, Object>() {
                    @Override
                    public ListenableFuture apply(String str) throws Exception {
                        return MakeupMenuBottomToolbar.this.getPanelTaskFuture();
                    }
                }), AccessChecker.wrap(filter, new ResultCallback<BeautifierTaskInfo>() {

                    // Only onFinished is overridden, so the outcome of the chained futures does
                    // not change which step runs next.
                    @Override
                    public void onFinished() {
                        // With image id -1 there is no image to edit; the session closes and
                        // LauncherActivity is started instead of a panel.
                        if (StatusManager.getInstance().getImageId() == -1L) {
                            Log.debug("MakeupMenuBottomToolbar", "ImageID is -1, let user go to LauncherActivity");
                            customVarS.close();
                            Intent intent = new Intent(MakeupMenuBottomToolbar.this.getEditViewActivity(), LauncherActivity.class);
                            MakeupMenuBottomToolbar.this.startActivity(intent);
                            return;
                        }
                        // The busy session is closed after the panel has been swapped in, so the
                        // indicator covers the transaction.
                        enterFeatureRoom();
                        customVarS.close();
                    }

                }), CallingThread.MAIN);
                return;
            }
            session.close();
        }

        abstract void afterEnter();

        /**
         * Registers by BeautyMode and keeps subType at NONE.
         */
        SubItemClickListener(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            MakeupMenuBottomToolbar.this.modeControllers.put(beautyMode, this);
        }

        /**
         * Registers by subtype only, so getSubItemController must be used to find these listeners
         * from a BeautyMode.
         */
        SubItemClickListener(BeautyMode beautyMode, ItemSubType itemSubType) {
            this.beautyMode = beautyMode;
            MakeupMenuBottomToolbar.this.subItemControllers.put(itemSubType, this);
            this.subType = itemSubType;
        }

        /**
         * Maps beautyMode to its panel class; FACE_CONTOUR picks the highlight panel only for the
         * HIGHLIGHT subtype and the contour panel otherwise.
         */
        private Class<? extends EditingSessionPanel> getPanelClass() {
            Class<? extends EditingSessionPanel> cls;
            switch (this.beautyMode) {
                case BLUSH:
                    cls = BlushPanel.class;
                    break;
                case SKIN_TONER:
                    cls = FaceFoundationPanel.class;
                    break;
                case SHINE_REMOVAL:
                    cls = ShineRemovalPanel.class;
                    break;
                case SKIN_SMOOTHER:
                    cls = SkinSmoothenerPanel.class;
                    break;
                case BLEMISH_REMOVAL:
                    cls = BlemishRemovalPanel.class;
                    break;
                case CONTOUR_NOSE:
                    cls = ContourNosePanel.class;
                    break;
                case FACE_CONTOUR:
                    cls = this.subType == ItemSubType.HIGHLIGHT ? HighlightContourPanel.class : FaceContourPanel.class;
                    break;
                case FACE_RESHAPER:
                    cls = FaceReshaperPanel.class;
                    break;
                case FACE_ART:
                    cls = FacePaintPanel.class;
                    break;
                case EYE_LINES:
                    cls = EyelinerPanel.class;
                    break;
                case EYE_LASHES:
                    cls = EyelashesPanel.class;
                    break;
                case EYE_SHADOW:
                    cls = EyeShadowPanel.class;
                    break;
                case EYE_ENLARGER:
                    cls = EyeEnlargerPanel.class;
                    break;
                case EYE_BAG_REMOVAL:
                    cls = EyeBagRemovalPanel.class;
                    break;
                case RED_EYE_REMOVAL:
                    cls = RedEyeRemovalPanel.class;
                    break;
                case EYE_BROW:
                    cls = EyebrowsPanel.class;
                    break;
                case EYE_CONTACT:
                    cls = EyeColorPanel.class;
                    break;
                case DOUBLE_EYELID:
                    cls = DoubleEyelidPanel.class;
                    break;
                case EYE_SPARKLE:
                    cls = EyeSparklePanel.class;
                    break;
                case LIP_STICK:
                    cls = LipstickPanel.class;
                    break;
                case TEETH_WHITENER:
                    cls = TeethWhitenerPanel.class;
                    break;
                case WIG:
                    cls = WigPanelFragment.class;
                    break;
                case HAIR_DYE:
                    cls = HairDyePanel.class;
                    break;
                case EYE_WEAR:
                    cls = AccessoryPanelHelper.class;
                    break;
                case HAIR_BAND:
                    cls = HairBandAccessoryPanel.class;
                    break;
                case NECKLACE:
                    cls = NecklaceAccessoryPanel.class;
                    break;
                case EARRINGS:
                    cls = EarringsPanel.class;
                    break;
                case HAT:
                    cls = HatAccessoryPanel.class;
                    break;
                // Modes without a case return null, which enterFeatureRoom's requireNonNull turns
                // into an exception.
                default:
                    cls = null;
                    break;
            }
            return cls;
        }

        /**
         * Records the new feature in StatusManager, redraws the menu, instantiates and shows the
         * panel, then re-enables feature switching on the UI thread and notifies the activity.
         */
        private void enterFeatureRoom() {
            Log.debug("MakeupMenuBottomToolbar", "enterFeatureRoom");

            // Set before the menu redraw and panel swap, so code reading StatusManager during them
            // sees the new feature.
            StatusManager.getInstance().setBeautyMode(this.beautyMode);
            StatusManager.getInstance().setItemSubType(this.subType);
            // Redraws the menu for the feature entered; its group stays open for the next tap.
            MakeupMenuBottomToolbar.this.menuAdapter.notifyDataSetChanged();
            EditingSessionPanel panel;
            try {
                // Created through the no-argument constructor; any reflection failure is rethrown
                // unchecked, leaving the feature switch disabled.
                panel = Objects.requireNonNull(getPanelClass()).newInstance();
            } catch (Throwable th) {
                throw Unchecked.of(th);
            }
            StatusManager.showPanel(new PanelOptions.PanelOptionsBuilder().setTop(-1).setBottom(-1).setLeft(-1).setRight(4).setCenter(-1).build());
            // The makeup mode is changed with notification only when the feature belongs to a
            // different mode, for example going from lipstick in MOUTH to eyeliner in EYE.
            if (StatusManager.getInstance().getMakeupMode() != this.beautyMode.getMakeupMode()) {
                StatusManager.getInstance().setMakeupMode(this.beautyMode.getMakeupMode(), true);
            }
            // commitAllowingStateLoss lets the replacement go through even after the activity has
            // saved its state.
            MakeupMenuBottomToolbar.this.getEditViewActivity().replacePanel(panel).commitAllowingStateLoss();
            // Posted to the UI thread, so feature switching stays disabled until after the current
            // transaction step, and then the feature event is recorded.
            Globals.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MakeupMenuBottomToolbar.this.clearNewIcon();
                    StatusManager.getInstance().setFeatureSwitchEnabled(true);
                    SubItemClickListener.this.onFeatureEntered();
                }
            });
            // Null-checked here, although the earlier getEditViewActivity calls in this method are
            // used directly.
            EditViewActivity editViewActivity = MakeupMenuBottomToolbar.this.getEditViewActivity();
            if (editViewActivity != null) {
                editViewActivity.onEnterFeatureRoom(this.beautyMode);
            }
        }

        /**
         * Resolves with the beauty mode's name. It is cancelled when the activity fails the access
         * check, completes at once for feature types the SKU manager does not list, and otherwise
         * completes when the SKU loader reports ready.
         */
        private ListenableFuture<String> waitForSkuReady() {
            EditViewActivity acts = MakeupMenuBottomToolbar.this.getEditViewActivity();
            if (!AccessChecker.of(acts).pass()) {
                return Futures.immediateCancelledFuture();
            } else if (!SkuManager2.getFeatureTypeNames().contains(this.beautyMode.getFeatureType().toString())) {
                return Futures.<String>immediateFuture(this.beautyMode.name());
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("To subscribe waitForSkuReady, type: ");
                sb.append(this.beautyMode.getFeatureType());
                sb.append(", language: ");
                sb.append(SkuSessionIds.getLanguage());
                Log.debug("MakeupMenuBottomToolbar", sb.toString());
                // Completed by onSkuReady on success or set to the loader's error, so the chain in
                // handleSelection always gets an outcome once the loader ends.
                final SettableFuture create = SettableFuture.create();
                // The subscription is handed to the activity via addDisposable. The future is
                // completed from onSkuReady, which runs on the Android main thread scheduler.
                // Errors from the loader go to RxErrors.CONSUMER and also fail the future.
                acts.addDisposable(SkuManager2.getSkuLoader().waitForReady(this.beautyMode.getFeatureType().toString(), SkuSessionIds.getLanguage())
                        .observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> onSkuReady(create))
                        .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, e -> {
                            RxErrors.CONSUMER.accept(e);
                            create.setException(e);
                        }));
                return create;
            }
        }

        /**
         * The value set is only the mode name; handleSelection's next step ignores it and waits on
         * the panel task.
         */
        private void onSkuReady(SettableFuture future) throws Exception {
            Log.debug("MakeupMenuBottomToolbar", "waitForSkuReady done, mBeautyMode.name(): " + this.beautyMode.name());
            future.set(this.beautyMode.name());
        }

        /**
         * Records the current feature name, using the highlight or contour-pattern name for
         * FACE_CONTOUR, then sends the click event unless this is the first entry since
         * construction.
         */
        private void onFeatureEntered() {
            String eventFeature = this.beautyMode.getEventFeature().getEventName();
            if (this.beautyMode == BeautyMode.FACE_CONTOUR) {
                eventFeature = (this.subType == ItemSubType.HIGHLIGHT ? YMKFeatures.EventFeature.FaceHighlight : YMKFeatures.EventFeature.FaceContourPattern).getEventName();
            }
            YMKFeatureRoomOperationEvent.setCurrentFeature(eventFeature);
            // Shares firstLooks with enterLooks: for example, if the editor starts straight into
            // lipstick, that entry clears the flag and sends no event, and a later Looks tap does
            // send one.
            if (MakeupMenuBottomToolbar.this.firstLooks) {
                MakeupMenuBottomToolbar.this.firstLooks = false;
            } else {
                afterEnter();
            }
        }
    }

    /**
     * Handles the Looks entry directly, outside the sub-item controller path.
     */
    private class LooksClickListener implements View.OnClickListener {
        private LooksClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Tapping Looks while already in Looks does nothing.
            if (StatusManager.getInstance().getMakeupMode() != MakeupMode.LOOKS) {
                MakeupMenuBottomToolbar.this.enterLooks();
            }
        }
    }
}
