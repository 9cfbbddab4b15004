/*
 * Runs a camera makeup panel with a palette row, a pattern row under it, and price and add-to-cart
 * views for the selected product. refreshPanel drives setup: setupRecyclerView builds both
 * adapters, the palettes are filled at once from skuUnit, and the patterns load on a background
 * scheduler before the pattern adapter is attached on the main thread; refreshActionViews then
 * applies the effect or resets the UI. A palette tap stores the palette in skuUnit, reloads the
 * patterns that depend on it, applies the SKU, sends the selected guids and refreshes the purchase
 * bar. Product lookups are cached by SKU item guid in productCache, which the purchase bar and the
 * shopping-ball add-to-cart handler both read.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberlink.beautycircle.model.network.NetworkStore;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMK1To1TryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHairCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.ShoppingBallHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ClickableItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.perfectcorp.model.network.store.AddProductResponse;
import com.perfectcorp.model.network.store.QueryProductBySkuResponse;
import com.pf.common.MainThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.guava.FutureUtils;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSingles;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import w.dialogs.AlertDialog;

/**
 * Abstract panel whose adapters, lists and purchase views are set in initViews and
 * setupRecyclerView. Most methods use those fields without null checks, so they assume setup has
 * already run; resetPanel is the exception and checks areViewsReady first.
 */
public abstract class CameraPatternPalettePanel extends CameraBasePanel {

    private static final String TAG = "CameraPatternPalettePanel";

    public RecyclerView paletteRecyclerView;
    private RecyclerView subMenuRecyclerView;
    protected CameraPaletteAdapter paletteAdapter;
    protected CameraPatternAdapter patternAdapter;

    /**
     * Product lookups keyed by SKU item guid. The query callback in updatePurchaseBottomBar adds
     * an entry only after binding a response that still matches the selection. The purchase bar
     * and the shopping ball's addToCart read it, and a miss in addToCart shows a toast instead of
     * querying.
     */
    private final Map<String, QueryProductBySkuResponse> productCache = new ConcurrentHashMap<>();

    /**
     * The purchase views are looked up in initPriceViews, and which of them get set depends on
     * isShopMode. In shop mode purchaseBottomBar, soldOutView and addToCartTextView stay null,
     * which is why each use checks them for null.
     */
    private View skuCloseButtonContainer;
    private View purchaseBottomBar;
    private View soldOutView;
    private View addToCartButton;
    private TextView addToCartTextView;
    private TextView sellingPriceView;
    private TextView originalPriceView;
    /**
     * Starts out already disposed, so the first dispose call in refreshPanel or onDestroyView has
     * nothing to cancel.
     */
    private io.reactivex.disposables.Disposable refreshing = io.reactivex.disposables.Disposables.disposed();

    /**
     * Set on the items of both adapters. It consumes every touch while a consultation runs and
     * this side lacks control permission, so taps never reach the item click handlers. In that
     * state a confirmed single tap shows the advisor hint. Otherwise it returns false and normal
     * handling goes on.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the gesture; without it
                // onSingleTapConfirmed would never fire.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The hint controller can be absent, and then a tap is still consumed but shows
                // nothing.
                if (applyEffectCtrl.getHintController() != null) {
                    applyEffectCtrl.getHintController().showHint(R.string.ask_your_beauty_advisor_for_help);
                }
                return true;
            }
        });

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (buttonController.isInConsultation() && !buttonController.hasControlPermission()) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.trace(TAG, "onActivityCreated");

        markLocalSkuReady();
    }

    /**
     * Picks background colors for the panel containers and close buttons from the mode flags. In
     * video mode the four containers get the video-transparent color, except that the hair branch
     * keeps bgColor on three of them. For example, outside video mode, with every flag false and
     * no full-screen preview, bgColor is half-transparent, panelBg is the opaque panel color, and
     * the containers get the opaque color.
     */
    void markLocalSkuReady() {
        Log.trace(TAG, "setupPanelTransparent. isHairCategory " + isHairCategory);

        // Returns before any view is touched unless AccessChecker passes for this fragment.
        if (!AccessChecker.forFragment(this).pass()) {
            return;
        }

        int bgColor;
        // Any of transparent mode, meeting info, shop mode or hair category switches the base
        // color from half to fully transparent.
        if (!isTransparentMode && !hasMeetingInfo && !isShopMode && !isHairCategory) {
            bgColor = ResourceUtils.getColor(R.color.camera_panel_background_half_transparent);
        } else {
            bgColor = ResourceUtils.getColor(R.color.camera_panel_background_full_transparent);
        }

        final int transparentBg = ResourceUtils.getColor(R.color.camera_panel_background_transparent_video);
        final int opaqueBg = ResourceUtils.getColor(R.color.camera_panel_background);
        final int panelBg;
        // Full-screen preview is the one extra case that also lets panelBg fall back to bgColor;
        // otherwise, with all four flags off, the panel is opaque.
        if (!camera.isFullScreenPreview() && !isTransparentMode && !hasMeetingInfo && !isShopMode) {
            panelBg = opaqueBg;
        } else {
            panelBg = bgColor;
        }

        // Hair panels with the flag off keep bgColor on three containers even in video mode. Only
        // the series container switches between video-transparent and opaque.
        if (isHairCategory && !ConsultationFlags.HAIR_PANEL.isEnabled()) {
            findView(R.id.liveColorContainerView).setBackgroundColor(bgColor);
            findView(R.id.liveColorContainerViewTopSpace).setBackgroundColor(bgColor);
            findView(R.id.camera_pattern_menu_container).setBackgroundColor(bgColor);
            findView(R.id.skuSeriesContainer).setBackgroundColor(camera.isVideoMode() ? transparentBg : opaqueBg);
        } else {
            findView(R.id.liveColorContainerView).setBackgroundColor(
                    camera.isVideoMode() ? transparentBg : panelBg);
            findView(R.id.liveColorContainerViewTopSpace).setBackgroundColor(
                    camera.isVideoMode() ? transparentBg : panelBg);
            findView(R.id.camera_pattern_menu_container).setBackgroundColor(
                    camera.isVideoMode() ? transparentBg : panelBg);
            findView(R.id.skuSeriesContainer).setBackgroundColor(
                    camera.isVideoMode() ? transparentBg : panelBg);
        }

        int patternViewContainerColor;
        if (camera.isVideoMode()) {
            patternViewContainerColor = ResourceUtils.getColor(R.color.camera_panel_background_transparent_video);
        } else {
            patternViewContainerColor = ResourceUtils.getColor(R.color.camera_panel_close_button_haf_transparent); //transparent
        }

        final int videoCloseButtonContainerColor = ResourceUtils.getColor(R.color.camera_panel_close_button);
        // With full-screen preview or hair category, both close-button containers share the
        // pattern container color (video-transparent or half-transparent); otherwise they get the
        // solid close-button color.
        int paletteViewContainerColor = (camera.isFullScreenPreview() || isHairCategory) ? patternViewContainerColor : videoCloseButtonContainerColor;
        closeButtonContainer.setBackgroundColor(paletteViewContainerColor);

        // skuCloseButtonContainer is found in initViews, so this method must run after initViews.
        skuCloseButtonContainer.setBackgroundColor(paletteViewContainerColor);

        if (camera.isVideoMode()) {
            ImageView closeBtnImage = (ImageView) closeButtonContainer.findViewById(R.id.live_cam_close_button_icon_image);
            closeBtnImage.setImageResource(R.drawable.image_selector_video_feature_icon);

            ImageView videoCloseBtnImage = (ImageView) skuCloseButtonContainer.findViewById(R.id.sku_close_button_icon_image);
            videoCloseBtnImage.setImageResource(R.drawable.image_selector_video_feature_icon);
        }

        // Runs last so that, when meeting info is present, its colors and icons replace the ones
        // set above.
        applyVideoConsultationStyle();
    }

    @Override
    public String getDeepLinkType2() {
        return getBeautyMode().getDeepLinkType();
    }

    private void applyVideoConsultationStyle() {
        if (!hasMeetingInfo) {
            return;
        }

        final int backgroundColor = ResourceUtils.getColor(R.color.camera_panel_close_button_haf_transparent_video_consultation);
        closeButtonContainer.setBackgroundColor(backgroundColor);
        ImageView closeBtnImage = (ImageView) closeButtonContainer.findViewById(R.id.live_cam_close_button_icon_image);
        closeBtnImage.setImageResource(R.drawable.image_selector_video_consultation_close_button);

        skuCloseButtonContainer.setBackgroundColor(backgroundColor);
        ImageView skuCloseBtnImage = (ImageView) skuCloseButtonContainer.findViewById(R.id.sku_close_button_icon_image);
        skuCloseBtnImage.setImageResource(R.drawable.image_selector_video_consultation_close_button);
    }

    @Override
    protected float getAnimationDistance() {
        // Uses the taller video height whenever the pattern list is visible, and the camera height
        // otherwise, including before the list exists.
        return subMenuRecyclerView != null && subMenuRecyclerView.getVisibility() == View.VISIBLE ? getVideoPanelHeight() : getCameraPanelHeight();
    }

    static float getVideoPanelHeight() {
        // Sum of three dimensions plus one; the video and camera heights differ only in the third
        // dimension.
        return ResourceUtils.getDimensionSum(new int[]{R.dimen.t32dp, R.dimen.t77dp, R.dimen.t45dp}) + 1f;
    }

    static float getCameraPanelHeight() {
        return ResourceUtils.getDimensionSum(new int[]{R.dimen.t32dp, R.dimen.t77dp, R.dimen.t13dp}) + 1f;
    }

    @Override
    protected int getLayoutId() {
        return camera.isVideoMode() ? R.layout.panel_unit_live_2gridview_video
                : R.layout.panel_unit_live_2gridview_camera;
    }

    @Override
    protected void initViews() {
        super.initViews();
        skuCloseButtonContainer = findView(R.id.skuCloseBtnContainer);
        initPriceViews();
    }

    /**
     * Shop mode and regular mode use different view ids. Shop mode has no bottom bar, sold-out
     * view or button label, so those fields stay null.
     */
    void initPriceViews() {
        if (isShopMode) {
            sellingPriceView = (TextView) findView(R.id.product_selling_price);
            originalPriceView = (TextView) findView(R.id.product_original_price);
            TextView view = originalPriceView;
            if (view != null) {
                // ORing the flag adds the strike-through and keeps the other paint flags.
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            addToCartButton = findView(R.id.add_to_cart_button);
        } else {
            purchaseBottomBar = findView(R.id.camera_purchase_bottom_bar);
            soldOutView = findView(R.id.shopping_sold_out);
            addToCartButton = findView(R.id.shopping_add_to_cart);
            addToCartTextView = (TextView) findView(R.id.shopping_add_to_cart_text);
            sellingPriceView = (TextView) findView(R.id.shopping_price);
            originalPriceView = (TextView) findView(R.id.shopping_price_strikethrough);
        }
    }

    /**
     * The adapters must exist before either list is filled, so setupRecyclerView runs first. The
     * palettes are filled and the pattern list is cleared during this call, but the patterns load
     * only when the returned Completable is subscribed.
     */
    io.reactivex.Completable initRecyclerView() {
        setupRecyclerView();
        initPaletteRecyclerView();
        return initPatternRecyclerView();
    }

    void initPaletteRecyclerView() {
        TraceHelper.TraceSection paletteSetupSection = TraceHelper.begin(TAG, "initPaletteRecyclerView");

        initPaletteShopping();

        // Clearing first keeps palettes from an earlier refresh out of the new list.
        paletteAdapter.clear();

        TraceHelper.TraceSection paletteSetupSection2 = TraceHelper.begin(TAG, "getPalettes");

        List<SkuUnit2.SkuItem2> paletteItems = skuUnit.getPalettes();

        paletteSetupSection2.close();

        TraceHelper.TraceSection paletteSetupSection3 = TraceHelper.begin(TAG, "setPalettes");

        paletteAdapter.updateItems(paletteItems);

        paletteSetupSection3.close();

        paletteRecyclerView.setAdapter(paletteAdapter);

        setupPaletteClickListeners();

        // Set last, after the adapter is attached and the listeners are in place.
        initPaletteActivatedPosition();

        paletteSetupSection.close();
    }

    /**
     * Two independent steps. Product info is given to the palette adapter only while in a
     * consultation with control permission. The shopping ball is attached only when shopping is
     * enabled. The ball's enabled condition is a lambda, so it is evaluated when the helper checks
     * it, and it is false while the camera is capturing.
     */
    final void initPaletteShopping() {
        if (buttonController.hasControlPermission() && buttonController.isInConsultation()) {
            Map<String, QueryProductBySkuResponse> productMap = VideoConsultationUtility.getInstance().getProductMap();
            paletteAdapter.setProductInfo(productMap, applyEffectCtrl);
        }
        if (!VideoConsultationUtility.getInstance().isShoppingEnabled()) {
            return;
        }
        ShoppingBallHelper ballHelper = new ShoppingBallHelper(skuUnit.getSkuCategory(), applyEffectCtrl.getSessionInfo());
        ballHelper.setEnabledCondition(() -> isShoppingBallEnabled());
        // When the panel was opened from an intent, the ball uses a click handler that logs a
        // live-cam event and adds to the cart from productCache; otherwise the helper's default
        // handler is used.
        if (applyFromIntent) {
            ballHelper.attach(paletteAdapter, new ShoppingBallHelper.ClickHandler(getActivity(), paletteAdapter, getItemSubType()) {
                @Override
                protected void logAddToCart(SkuUnit.SkuHolder<?> holder, YMKFeatures.EventFeature feature) {
                    new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ADD_TO_CART_ON_BALL,
                            CameraPatternPalettePanel.this.camera.getLiveCamSource(),
                            CameraPatternPalettePanel.this.camera.getLiveCamMode())
                            .setSku(CameraPatternPalettePanel.this.getBeautyMode().getEventFeature(),
                                    holder.getSkuGuid(), holder.getSkuItem().getGuid())
                            .send();
                }

                @Override
                protected void addToCart(SkuUnit.SkuHolder<?> holder) {
                    Long cartId = CameraPatternPalettePanel.this.camera.getShoppingCartWidget().getCartId();
                    // Pattern-SKU modes take the guid from the selected pattern, and all other
                    // modes take it from the selected palette, as updatePurchaseBottomBar does.
                    String guid = SkuTemplateUtils.isPatternSku(CameraPatternPalettePanel.this.getBeautyMode())
                            ? CameraPatternPalettePanel.this.skuUnit.getSelectedPattern().getSkuItemGuid()
                            : CameraPatternPalettePanel.this.skuUnit.getSelectedPalette().getSkuItemGuid();
                    // A cache miss happens when updatePurchaseBottomBar has not yet bound a
                    // product for this guid. productId then stays null and the user sees "item not
                    // available" instead of an add.
                    QueryProductBySkuResponse response = CameraPatternPalettePanel.this.productCache.get(guid);
                    String productId;
                    if (response != null) {
                        productId = response.productId;
                    } else {
                        productId = null;
                    }
                    if (TextUtils.isEmpty(productId)) {
                        MainThread.post(() -> ToastUtils.show(R.string.item_not_available));
                    } else {
                        CameraPatternPalettePanel.this.addProductToCart(productId, cartId);
                    }
                }
            });
        } else {
            ballHelper.attach(paletteAdapter, getItemSubType());
        }
    }

    private boolean isShoppingBallEnabled() {
        return !camera.isCapturing();
    }

    // The pattern list, shown under the palettes.
    protected View getPatternView() {
        return subMenuRecyclerView;
    }

    // Marks the "none" palette row selected; the panel takes the effect off separately.
    protected void selectNone(int position) {
        paletteAdapter.selectItem(position);
        patternAdapter.clearActivatedPosition();
    }

    /**
     * Clears and refills the pattern list. onInitPatternRecyclerView runs first. getPatternSkus
     * runs on the background scheduler, flatMap waits for the adapter's loadItems Single, and then
     * onPatternsLoaded runs on the main thread. Completable.fromCallable only needs the call to
     * finish; the Completable it returns is not subscribed.
     */
    io.reactivex.Completable initPatternRecyclerView() {
        TraceHelper.TraceSection patternSetupSection = TraceHelper.begin(TAG, "initPatternRecyclerView");
        onInitPatternRecyclerView();
        patternAdapter.clear();
        return io.reactivex.Single.fromCallable((Callable<List>) this::loadPatterns)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .flatMap((io.reactivex.functions.Function<List, io.reactivex.SingleSource<?>>) this::setPatternHolders)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(io.reactivex.Completable.fromCallable((Callable<io.reactivex.Completable>) () -> onPatternsLoaded(patternSetupSection)));
    }

    /**
     * Runs on AppSchedulers.BACKGROUND, so getPatternSkus must not touch views.
     */
    private List<SkuUnit2.PatternSku> loadPatterns() throws Exception {
        TraceHelper.TraceSection getPatternsSection = TraceHelper.begin(TAG, "getPatterns");
        List<SkuUnit2.PatternSku> patterns = getPatternSkus();
        getPatternsSection.close();
        return patterns;
    }

    /**
     * Raw types let this serve as the flatMap function; the chain continues only when the Single
     * from loadItems succeeds.
     */
    private io.reactivex.SingleSource setPatternHolders(List patternHolders) throws Exception {
        TraceHelper.TraceSection setHoldersSection = TraceHelper.begin(TAG, "setHolders(List<SkuUnit2.PatternSku>)");
        io.reactivex.Single<List<PatternItems.PatternItem>> result = patternAdapter.loadItems(patternHolders);
        setHoldersSection.close();
        return result;
    }

    /**
     * Attaches the adapter only after its items are loaded, and sets the visibility first so an
     * empty list is hidden before it shows. The trace section opened in initPatternRecyclerView
     * closes here.
     */
    private io.reactivex.Completable onPatternsLoaded(TraceHelper.TraceSection patternSetupSection) throws Exception {
        updatePatternMenuVisibility();
        subMenuRecyclerView.setAdapter(patternAdapter);
        setupPatternClickListener();
        initPatternActivatedPosition();
        patternSetupSection.close();
        return io.reactivex.Completable.complete();
    }

    /**
     * For non-shopping SKUs the patterns are left as they are and only the selection is synced, at
     * once. Otherwise the patterns reload, because they depend on the palette, and the sync runs
     * on the main thread after the reload. alwaysReloadPatterns returns false here, so only
     * shopping SKUs reload.
     */
    io.reactivex.Completable applyPatternSelection() {
        if (skuUnit.isNonShoppingSku() && !alwaysReloadPatterns()) {
            syncPatternSelection();
            return io.reactivex.Completable.complete();
        } else {
            return initPatternRecyclerView()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnComplete(this::syncPatternSelection);
        }
    }

    /**
     * Selects getPatternIndex only when nothing is selected. It checks again before scrolling, so
     * the list scrolls only if a pattern really ended up selected.
     */
    private void syncPatternSelection() {
        if (!patternAdapter.isPatternSelected()) {
            patternAdapter.selectItem(getPatternIndex());
        }

        if (patternAdapter.isPatternSelected()) {
            ItemScroller.scrollTo(subMenuRecyclerView, patternAdapter.getSelectedPosition(), true);
        }
    }

    /**
     * Called by a palette tap and by onFling. The Disposable from subscribe is not kept, so
     * refreshPanel and onDestroyView do not cancel this reload.
     */
    public void selectPalette(int position) {
        // The palette is applied to skuUnit before patterns reload, because getPatternSkus
        // reads the palette selection.
        applyPalette(position);
        markPaletteChanged();
        initActionButtons();
        applyPatternSelection().subscribe(RxActions.toObserver(this::onPatternsReloaded));
    }

    /**
     * Runs once the reload in selectPalette completes. It applies the SKU, sends the guids, and
     * refreshes prices only in intent or shop mode.
     */
    private void onPatternsReloaded() throws Exception {
        applyCurrentSku();
        syncSelectedGuids();
        if (applyFromIntent || isShopMode) {
            updatePurchaseBottomBar();
        }
    }

    /**
     * Example: with no pattern selected and palette "p1" selected, the guids sent are "", "p1",
     * then p1's color guid. The color guid is read from the selected palette item without a
     * hasSelectedItem check.
     */
    protected boolean syncSelectedGuids() {
        if (!buttonController.isSyncEnabled()) {
            return false;
        }
        // An empty string stands for "no selection" in the guids sent to sendSkuMessage. It
        // returns false without sending when sync is disabled.
        String paletteGuid = paletteAdapter.hasSelectedItem()
                ? ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid() : "";
        return sendSkuMessage(patternAdapter.isPatternSelected()
                        ? ((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getGuid() : "",
                paletteGuid,
                ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getColorGuid());
    }

    /**
     * Selects and centers the row, stores the item's SkuItem2 in skuUnit, and passes its palette
     * colors to updateColorControls. selectPalette relies on skuUnit holding the new palette
     * before it reloads the patterns.
     */
    void applyPalette(int position) {
        paletteAdapter.selectItem(position);
        ItemScroller.scrollToCenter(paletteRecyclerView, position);
        SkuUnit2.SkuItem2 palette = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
        skuUnit.setPalette(palette);
        updateColorControls(palette.getPaletteColors());
    }

    void markPaletteChanged() {
        skuUnit.setPaletteChanged(true);
    }

    /**
     * Used by the "none" row and by resetPanel. It clears the pattern list and the palette in
     * skuUnit. In intent mode the button is reset into its "please select a product" state.
     * Outside a consultation the pattern list stays empty. In a consultation the patterns reload
     * in the background, and the result is ignored without the adapter being re-attached or the
     * menu visibility updated.
     */
    void selectPaletteAndReload(final int position) {
        paletteAdapter.selectItem(position);
        patternAdapter.clear();
        initActionButtons();
        initUiAfterSkuUnitReady();
        skuUnit.clearPalette();
        if (applyFromIntent) {
            resetPurchaseViews(true);
        }
        hideSkuButtons();
        if (VideoConsultationUtility.isInConsultation()) {
            io.reactivex.Single.fromCallable((Callable<List>) this::getPatternSkus)
                    .subscribeOn(AppSchedulers.BACKGROUND)
                    .flatMap((io.reactivex.functions.Function<List, io.reactivex.SingleSource<?>>) this::reloadPatternHolders)
                    .subscribe(RxSingles.ignoreResult());
        }
    }

    private io.reactivex.SingleSource reloadPatternHolders(List patternHolders) throws Exception {
        return patternAdapter.loadItems(patternHolders);
    }

    /**
     * Runs on a background thread in both reload paths. With a palette selected, or for a
     * non-shopping SKU, the patterns come from skuUnit; otherwise the palette adapter derives them
     * from skuUnit.
     */
    protected List<SkuUnit2.PatternSku> getPatternSkus() {
        if (paletteAdapter.hasSelectedItem() || skuUnit.isNonShoppingSku()) {
            return skuUnit.getPatterns();
        } else {
            return paletteAdapter.getPatterns(skuUnit);
        }
    }

    void setupRecyclerView() {
        TraceHelper.TraceSection setupRecyclerView = TraceHelper.begin(TAG, "setupRecyclerView");
        logEvent("setupRecyclerView");
        // paletteRecyclerView comes from getRecyclerView, and onFling scrolls that same list.
        paletteRecyclerView = getRecyclerView();
        paletteAdapter = createPaletteAdapter(camera.isVideoMode());
        paletteAdapter.setItemTouchListener(touchListener);

        // Assigned before createPatternAdapter, which reads this field and ignores its
        // recyclerView parameter.
        subMenuRecyclerView = (RecyclerView) findView(R.id.livePanelSubMenuRecyclerView);
        patternAdapter = createPatternAdapter(subMenuRecyclerView, camera.isVideoMode());
        patternAdapter.setItemTouchListener(touchListener);

        setupRecyclerView.close();
    }

    /**
     * True only once setupRecyclerView has run; resetPanel uses it to do nothing on a panel that
     * was never set up.
     */
    private boolean areViewsReady() {
        return paletteAdapter != null && patternAdapter != null &&
                paletteRecyclerView != null && subMenuRecyclerView != null;
    }

    @Override
    public void resetPanel() {
        if (!AccessChecker.forFragment(this).pass()) {
            return;
        }

        // Order: row 0 is selected and the patterns are cleared, the list scrolls back to the
        // start, the UI resets, and skuUnit.reset runs last.
        if (areViewsReady() && skuUnit != null) {
            selectPaletteAndReload(0);
            ItemScroller.scrollTo(paletteRecyclerView, 0);
            resetUi();
            skuUnit.reset();
        }
    }

    /**
     * Tapping the selected pattern, or any pattern while the selection is locked, is consumed with
     * no change. Every branch returns true, so a tap never falls through to other handling.
     */
    protected void setupPatternClickListener() {
        patternAdapter.setOnTriggerListener(CameraPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(), new ClickableItemAdapter.DeleteListener() {
            @Override
            public boolean onTrigger(final ClickableItemAdapter.BaseViewHolder viewHolder) {
                if (viewHolder.getItemPosition() == patternAdapter.getSelectedPosition()) {
                    return true;
                }
                if (buttonController.isSelectionLocked()) {
                    return true;
                }
                BaseLiveMakeupPanel.notifyItemClicked();
                selectPattern(viewHolder.getItemPosition());
                return true;
            }
        });
    }

    /**
     * Stores the pattern in skuUnit first, then makes sure a palette is selected, picking the
     * adapter's default if none is. That palette is stored as well, so the applied SKU always has
     * both parts. Then it applies the SKU, sends the guids and refreshes prices as selectPalette
     * does.
     */
    public void selectPattern(final int position) {
        patternAdapter.selectItem(position);
        ItemScroller.scrollToCenter(subMenuRecyclerView, position);
        skuUnit.setPattern(((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getPatternHolder());
        ensurePaletteSelected();
        if (paletteAdapter.hasSelectedItem()) {
            SkuUnit2.SkuItem2 palette = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
            updateColorControls(palette.getPaletteColors());
            skuUnit.setPalette(palette);
        }
        initActionButtons();
        applyCurrentSku();
        syncSelectedGuids();
        if (applyFromIntent || isShopMode) {
            updatePurchaseBottomBar();
        }
    }

    /**
     * refreshActionViews treats the effect as active only when both a palette and a pattern are
     * selected. For example, a palette with no pattern counts as inactive and resets the UI.
     */
    boolean hasSelectableItems() {
        return paletteAdapter.hasSelectedItem() && patternAdapter.isPatternSelected();
    }

    // Panels with a color picker show the new palette's colors in it.
    void updateColorControls(List<YMKPrimitiveData.ColorValues> colors) {
        if (hasColorPicker()) {
            showColorPicker();
        }
    }

    /**
     * Lays the panel out again, so the layout listener on its root view hears of the new height.
     */
    void triggerLayoutHeightChanged() {
        View root = getView();
        if (root != null) {
            root.requestLayout();
        }
    }

    /**
     * Panels with a color picker hide it here; this panel has none.
     */
    protected void hideColorPicker() {
    }

    protected void showColorPicker() {
    }

    /**
     * False here, so updateColorControls never calls showColorPicker unless this method is
     * overridden.
     */
    boolean hasColorPicker() {
        return false;
    }

    /**
     * Panels that can bring back an earlier palette choice remember it here; this panel keeps
     * none.
     */
    protected void saveSelection() {
    }

    void restoreSelection() {
    }

    /**
     * Selects the adapter's default position only when nothing is selected, so an existing choice
     * is kept.
     */
    void ensurePaletteSelected() {
        if (!paletteAdapter.hasSelectedItem()) {
            paletteAdapter.selectItem(paletteAdapter.getDefaultPosition());
        }
    }

    /**
     * With a template guid for this beauty mode, rebuilds a Template from the current effect
     * setting and re-initializes from it, logging any error. Otherwise it reselects the palette
     * whose guid is stored in selectionInfo and refreshes the product info; in a consultation with
     * control that info comes from VideoConsultationUtility, and in every other case it is
     * cleared.
     */
    @Override
    public final void onEffectSettingChanged() {
        if (skuUnit != null && !TextUtils.isEmpty(CameraController.getTemplateGuid(getBeautyMode()))) {
            Template template = Template.create(ApplyEffectManager.getCurrentSetting(), getBeautyMode(), getItemSubType());
            initWithTemplate(false, template).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(),
                    (io.reactivex.functions.Consumer<Throwable>) throwable -> logEffectError(throwable));
        } else {
            if (paletteAdapter != null) {
                paletteAdapter.selectItem(paletteAdapter.indexOf(paletteAdapter.selectionInfo.getPaletteGuid()));
                if (buttonController.hasControlPermission() && buttonController.isInConsultation()) {
                    Map<String, QueryProductBySkuResponse> productMap = VideoConsultationUtility.getInstance().getProductMap();
                    paletteAdapter.setProductInfo(productMap, applyEffectCtrl);
                } else {
                    paletteAdapter.clearProductInfo();
                }
            }
            initUiAfterSkuUnitReady();
        }
    }

    private static void logEffectError(Throwable throwable) throws Exception {
        Log.e(TAG, "onEffectSettingChanged", throwable);
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        // Only horizontal flings change the palette.
        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }

        BaseItemAdapter adapter = getPaletteAdapter();
        // Ignored while LiveMakeupCtrl is applying or the list is empty. With no selection, the
        // range {0} is passed so the step starts from the first row.
        if (adapter == null || adapter.getDataCount() == 0 || LiveMakeupCtrl.isApplying()) {
            return;
        }

        // defIndex 1 keeps flings off position 0. Example, 5 rows: selected {2} with LEFT gives 3;
        // selected {1} with RIGHT gives 0, which wraps to 4; selected {4} with LEFT gives 5, which
        // wraps to 1.
        int nextIndex = getNextIndexOnFling(
                direction, 1, adapter.getDataCount(),
                adapter.hasSelectedPositions() ? adapter.getSelectedPositions() : Collections.singleton(0));

        if (nextIndex != -1) {
            ItemScroller.scrollTo(getRecyclerView(), nextIndex);
            selectPalette(nextIndex);
        }
    }

    // Steps one item past the edge of the current range in the fling direction, wrapping around.
    public static int getNextIndexOnFling(FlingGestureListener.Direction direction, int defIndex, int len, Collection<Integer> range) {
        int start;
        int step;
        try {
            // Collections.max and min throw on an empty range, and the catch then returns
            // defIndex. LEFT starts from the highest selected position, and so does any range
            // whose ends are more than one apart; otherwise the lowest is used.
            int max = Collections.max(range);
            start = Collections.min(range);
            if (max - start > 1 || direction == FlingGestureListener.Direction.LEFT) {
                start = max;
            }
            if (direction == FlingGestureListener.Direction.LEFT) {
                step = 1;
            } else {
                step = -1;
            }
        } catch (Throwable th) {
            return defIndex;
        }
        // LEFT moves forward by one and RIGHT moves back by one.
        int next = start + step;
        if (next < defIndex) {
            next = len - 1;
        }
        // Passing the end wraps to defIndex. If defIndex is not below len there is nowhere to go,
        // and -1 is returned: for example, len 1, range {0} and LEFT give 1, which is at least
        // len, so the result is -1 and onFling does nothing.
        if (next >= len) {
            if (defIndex < len) {
                next = defIndex;
            } else {
                next = -1;
            }
        }
        return next;
    }

    @Override
    protected CameraPatternAdapter getPatternAdapter() {
        return this.patternAdapter;
    }

    /**
     * Returns the pattern list, which setPatternMenuVisible shows and hides.
     */
    @Override
    protected final RecyclerView getPaletteRecyclerView() {
        return subMenuRecyclerView;
    }

    void setPatternMenuVisible(boolean visible) {
        // The list and the top spacer switch in opposite directions: with patterns shown the
        // spacer is gone, and with patterns hidden the spacer fills the space. The list's
        // visibility also decides getAnimationDistance.
        getPaletteRecyclerView().setVisibility(visible ? View.VISIBLE : View.GONE);
        findView(R.id.liveColorContainerViewTopSpace).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected CameraPaletteAdapter getPaletteAdapter() {
        return this.paletteAdapter;
    }

    @Override
    protected void refreshPanel(final boolean needToApply) {
        // The NotAnError is only handed to the trace log so the entry carries the caller's stack;
        // nothing is thrown.
        NotAnError dummyEx = new NotAnError();
        Log.trace(TAG, "updateMenu needToApply: " + needToApply, dummyEx);
        TraceHelper.TraceSection updateSection = TraceHelper.begin(TAG, "updateMenu");
        TraceHelper.TraceSection initRecyclerViewSection = TraceHelper.begin(TAG, "initRecyclerView");
        // The action views are refreshed only after initRecyclerView completes, because they read
        // the adapters' selections.
        // A newer refresh (say, of the SKU a link named) replaces one still loading, whose lists it clears.
        refreshing.dispose();
        // On error the failure is only logged, and finishUpdateMenu and its trace sections do not
        // run.
        refreshing = initRecyclerView().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> finishUpdateMenu(initRecyclerViewSection, needToApply, updateSection), e -> Log.e(TAG, "refreshPanel", e));
    }

    private void finishUpdateMenu(TraceHelper.TraceSection initRecyclerViewSection, boolean needToApply, TraceHelper.TraceSection updateSection) throws Exception {
        initRecyclerViewSection.close();
        refreshActionViews(needToApply);
        Log.trace(TAG, "end of updateMenu");
        updateSection.close();
    }

    /**
     * Refreshes buttons, preview and purchase bar after the lists are loaded. If the effect is
     * active and needToApply is set, it applies the SKU. If it is active without needToApply, it
     * applies only when the intent asks, then shows the item info. If the effect is inactive, it
     * resets the UI and, with needToApply, applies the default effect.
     */
    protected void refreshActionViews(boolean needToApply) {
        TraceHelper.TraceSection updateExclusiveActionBtnSection = TraceHelper.begin(TAG, "updateExclusiveActionBtn");
        initActionButtons();
        updateExclusiveActionBtnSection.close();
        boolean isEffectActive;
        TraceHelper.TraceSection areItemsReadySection = TraceHelper.begin(TAG, "areItemsReady");
        isEffectActive = hasSelectableItems();
        areItemsReadySection.close();
        if (isEffectActive) {
            if (needToApply) {
                TraceHelper.TraceSection updatePreviewSection = TraceHelper.begin(TAG, "updatePreview");
                applyCurrentSku();
                updatePreviewSection.close();
            } else {
                if (intentState.shouldApply()) {
                    applyCurrentSku();
                    // Resetting to the default state makes an intent's apply request take effect
                    // once, not on every later refresh.
                    intentState = defaultIntentState;
                }
                TraceHelper.TraceSection showProductSection = TraceHelper.begin(TAG, "showProductNameAndColorNumber");
                onSkuUnitChanged(skuUnit);
                panelUnit.showItemInfo();
                showProductSection.close();
            }
        } else {
            TraceHelper.TraceSection resetUiForNoEffectSection = TraceHelper.begin(TAG, "resetUiForNoEffect");
            resetUi();
            resetUiForNoEffectSection.close();

            if (needToApply) {
                TraceHelper.TraceSection needToApplySection = TraceHelper.begin(TAG, "needToApply");
                // When buttonController says to wait, the future of the default apply is handed to
                // applyEffectCtrl to track; otherwise it is started and not tracked.
                if (buttonController.shouldWaitForApply()) {
                    ListenableFuture<ApplyEffectCtrl.ApplyResult> task = applyDefaultEffect();
                    applyEffectCtrl.trackApplyTask(task);
                } else {
                    applyDefaultEffect();
                }
                needToApplySection.close();
            }
        }

        if (applyFromIntent || isShopMode) {
            TraceHelper.TraceSection updatePurchaseBottomBarSection = TraceHelper.begin(TAG, "updatePurchaseBottomBar");
            updatePurchaseBottomBar();
            updatePurchaseBottomBarSection.close();
        }

        TraceHelper.TraceSection triggerLayoutHeightChangedSection = TraceHelper.begin(TAG, "triggerLayoutHeightChanged");
        // Runs last so the relayout sees the final visibility of the pattern list and the purchase
        // views.
        triggerLayoutHeightChanged();
        triggerLayoutHeightChangedSection.close();
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(final RecyclerView recyclerView, final boolean isVideo) {
        // Uses the subMenuRecyclerView field instead of the recyclerView parameter;
        // setupRecyclerView assigns that field just before this call.
        return new CameraPatternAdapter.LivePatternAdapter(this, subMenuRecyclerView, isVideo);
    }

    SkuPanel.SkuPanelListener skuPanelCallback = new PanelTryoutListener();

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelCallback;
    }

    void logEvent(String event) {
        // The NotAnError carries the beauty mode and the stack into the trace log; it is never
        // thrown.
        NotAnError dummyEx = new NotAnError("logFabricFor121223, beautyMode: " + getBeautyMode());
        Log.trace(TAG, event, dummyEx);
    }

    @Override
    public void onDestroyView() {
        logEvent("onDestroyView");
        // Disposing before the view goes away stops a pending refresh from running
        // finishUpdateMenu on destroyed views.
        refreshing.dispose();
        super.onDestroyView();
    }

    /**
     * Color rows go through selectPalette. The "none" row clears the palette and patterns, applies
     * the default effect, and sends empty guids for all three values. In both cases, tapping the
     * selected row or tapping while the selection is locked does nothing.
     */
    void setupPaletteClickListeners() {
        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new ClickableItemAdapter.DeleteListener() {
            @Override
            public boolean onTrigger(final ClickableItemAdapter.BaseViewHolder viewHolder) {
                if (viewHolder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
                    return true;
                }
                if (buttonController.isSelectionLocked()) {
                    return true;
                }
                BaseLiveMakeupPanel.notifyItemClicked();
                selectPalette(viewHolder.getItemPosition());
                return true;
            }
        });

        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ClickableItemAdapter.DeleteListener() {
            @Override
            public boolean onTrigger(final ClickableItemAdapter.BaseViewHolder viewHolder) {
                if (viewHolder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
                    return true;
                }
                if (buttonController.isSelectionLocked()) {
                    return true;
                }
                BaseLiveMakeupPanel.notifyItemClicked();
                selectPaletteAndReload(viewHolder.getItemPosition());
                applyDefaultEffect();
                CameraPatternPalettePanel.this.sendSkuMessage("", "", "");
                return true;
            }
        });
    }

    public int findPaletteIndex(String guid) {
        return paletteAdapter.indexOf(guid);
    }

    public int findPatternIndex(String guid) {
        return patternAdapter.indexOf(guid);
    }

    boolean alwaysReloadPatterns() {
        return false;
    }

    /**
     * Non-shopping SKUs hide the bar. Otherwise the views are first reset to hidden prices and a
     * disabled button. A cached product is bound at once; a miss queries the store by guid. For
     * example, if the user moves from palette A to B before A's reply arrives, A's reply no longer
     * matches the selected guid and is dropped without being cached. An empty guid only shows a
     * toast.
     */
    protected void updatePurchaseBottomBar() {
        if (skuUnit.isNonShoppingSku()) {
            if (purchaseBottomBar != null) {
                purchaseBottomBar.setVisibility(View.GONE);
            }
        } else {
            resetPurchaseViews(false);
            final String guid;
            if (SkuTemplateUtils.isPatternSku(getBeautyMode())) {
                guid = skuUnit.getSelectedPattern().getSkuItemGuid();
            } else {
                guid = skuUnit.getSelectedPalette().getSkuItemGuid();
            }
            if (!TextUtils.isEmpty(guid)) {
                if (productCache.containsKey(guid)) {
                    bindProductInfo(productCache.get(guid));
                } else {
                    FutureUtils.addCallback(NetworkStore.INSTANCE.queryProductBySku(Collections.singletonList(guid)), new FutureCallback<List<QueryProductBySkuResponse>>() {
                        @Override
                        public void onSuccess(final List<QueryProductBySkuResponse> result) {
                            if (!CollectionUtils.isEmpty(result)) {
                                QueryProductBySkuResponse response = result.get(0);
                                if (SkuTemplateUtils.isPatternSku(getBeautyMode())) {
                                    if (patternAdapter != null && patternAdapter.getSelectedItem() != null) {
                                        if (patternAdapter.isNoneItem((PatternItems.PatternItem) patternAdapter.getSelectedItem())) {
                                            resetPurchaseViews(true);
                                        } else if (((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getGuid().equals(guid)) {
                                            bindProductInfo(response);
                                            productCache.put(guid, response);
                                        }
                                    } else {
                                        onFailure(new IllegalStateException("Pattern adapter: " + patternAdapter
                                                + (patternAdapter != null ? " , active pattern: " + patternAdapter.getSelectedItem() : "")));
                                    }
                                } else {
                                    if (paletteAdapter != null && paletteAdapter.getSelectedItem() != null) {
                                        if (paletteAdapter.isNoneItem((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem())) {
                                            resetPurchaseViews(true);
                                        } else if (((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid().equals(guid)) {
                                            bindProductInfo(response);
                                            productCache.put(guid, response);
                                        }
                                    } else {
                                        onFailure(new IllegalStateException("Palette adapter: " + paletteAdapter
                                                + (paletteAdapter != null ? " , active palette: " + paletteAdapter.getSelectedItem() : "")));
                                    }
                                }
                            } else {
                                // An empty or null result counts as a failure, so the purchase
                                // views stay in their disabled, price-hidden state.
                                onFailure(new Throwable("QueryProductBySku returns null"));
                            }
                        }

                        @Override
                        public void onFailure(final Throwable t) {
                            Log.d(TAG, "", t);
                            resetPurchaseViews(false);
                        }
                    });
                }
            } else {
                ToastUtils.show(R.string.item_not_available);
            }
        }
    }

    /**
     * Does nothing once the activity is no longer valid. Sold-out products hide the button and
     * show the sold-out view. Otherwise the button adds the product to the cart and logs a
     * hair-cam or live-cam event, chosen from the activity's intent.
     */
    private void bindProductInfo(final QueryProductBySkuResponse response) {
        if (!ActivityUtils.isValid(getActivity())) {
            return;
        }
        animatePrices(response);
        if (soldOutView != null) {
            soldOutView.setVisibility(response.isSoldOut ? View.VISIBLE : View.GONE);
        }
        if (addToCartButton != null) {
            addToCartButton.setVisibility(response.isSoldOut ? View.GONE : View.VISIBLE);
            addToCartButton.setEnabled(!response.isSoldOut);
            addToCartButton.setOnClickListener(response.isSoldOut ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (camera != null && camera.getShoppingCartWidget() != null) {
                        Long cartId = camera.getShoppingCartWidget().getCartId();
                        addProductToCart(response.productId, cartId);
                    }

                    if (getActivity() != null) {
                        if (CameraCtrl.isHairCam(getActivity().getIntent())) {
                            new YMKHairCamEvent(YMKHairCamEvent.Operation.ADD_TO_CART)
                                    .setSku(getBeautyMode().getEventFeature(), response.skuGuid, response.skuItemGuid).send();
                        } else {
                            new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ADD_TO_CART, camera.getLiveCamSource(), camera.getLiveCamMode())
                                    .setSku(getBeautyMode().getEventFeature(), response.skuGuid, response.skuItemGuid).send();
                        }
                    }
                }
            });

            if (addToCartTextView != null) {
                // A marquee only scrolls on a single-line view that is selected; a repeat limit of
                // -1 makes it scroll without end.
                addToCartTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                addToCartTextView.setSingleLine(true);
                addToCartTextView.setMarqueeRepeatLimit(-1);
                addToCartTextView.setSelected(true);
            }
        }

        // The bar is shown only when a product has been bound; resetPurchaseViews does not change
        // its visibility.
        if (purchaseBottomBar != null) {
            purchaseBottomBar.setEnabled(true);
            purchaseBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades both prices in with one shared animation, from 0.1 to 1.0 alpha over 300 ms. The
     * original price is shown only when it parses higher than the selling price: "30" against "25"
     * shows it, while "25" against "25", a null price or a parse error leaves it as
     * resetPurchaseViews left it.
     */
    private void animatePrices(final QueryProductBySkuResponse response) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        if (sellingPriceView != null) {
            sellingPriceView.setText(response.formattedSellingPrice);
            sellingPriceView.setVisibility(View.VISIBLE);
            ((Runnable) (() -> startSellingPriceAnimation(alphaAnimation))).run();
        }
        if (originalPriceView != null) {
            originalPriceView.setText(response.formattedOriginalPrice);
            try {
                if (response.originalPrice != null && response.sellingPrice != null && Float.valueOf(response.originalPrice) > Float.valueOf(response.sellingPrice)) {
                    originalPriceView.setVisibility(View.VISIBLE);
                    ((Runnable) (() -> startOriginalPriceAnimation(alphaAnimation))).run();
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    private void startSellingPriceAnimation(final AlphaAnimation alphaAnimation) {
        sellingPriceView.startAnimation(alphaAnimation);
    }

    private void startOriginalPriceAnimation(final AlphaAnimation alphaAnimation) {
        originalPriceView.startAnimation(alphaAnimation);
    }

    /**
     * Clears and hides both prices and the sold-out view, and always leaves the button visible.
     * With z true the button is enabled, and tapping it opens a dialog asking the user to pick a
     * product. With z false the button is disabled and has no listener.
     */
    void resetPurchaseViews(boolean z) {
        if (sellingPriceView != null) {
            sellingPriceView.setText("");
            sellingPriceView.setVisibility(View.GONE);
        }
        if (originalPriceView != null) {
            originalPriceView.setText("");
            originalPriceView.setVisibility(View.GONE);
        }
        if (addToCartButton != null) {
            if (z) {
                addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityUtils.isValid(getActivity())) {
                            new AlertDialog.Builder(getActivity())
                                    .withDefaultStyle().setMessage(R.string.ycs_please_select_a_product)
                                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
                addToCartButton.setEnabled(true);
            } else {
                addToCartButton.setOnClickListener(null);
                addToCartButton.setEnabled(false);
            }
            addToCartButton.setVisibility(View.VISIBLE);
        }
        if (soldOutView != null) {
            soldOutView.setVisibility(View.GONE);
        }
    }

    /**
     * On success with a result, the cart widget gets the new cart id and quantity and a
     * confirmation view is shown, but only if the activity still passes AccessChecker. Failures
     * are only logged.
     */
    private void addProductToCart(String productId, Long cartId) {
        FutureUtils.addCallback(NetworkStore.INSTANCE.addProduct(productId, cartId), new FutureCallback<AddProductResponse>() {
            @Override
            public void onSuccess(AddProductResponse result) {
                if (result != null) {
                    if (AccessChecker.forActivity(getActivity()).pass()) {
                        camera.getShoppingCartWidget().updateCart(result.cartId, result.totalQuantity);
                        ToastUtils.showView(getActivity(), R.layout.add_to_cart);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "", t);
            }
        });
    }

    @Override
    protected void setupVideoConsultationButton() {
        buttonController.setOnButtonClickListener(new AddToCartClickListener());
    }

    /**
     * Add-to-cart for the consultation button. It reads the product from VideoConsultationUtility,
     * not from productCache, and reads the selected pattern or palette item first, so an item must
     * be selected. It returns after logging if the cart widget or product id is missing. A
     * sold-out product shows a notice; otherwise the tryout is logged and the product is added and
     * shown in the cart.
     */
    private class AddToCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShoppingCartWidget shoppingCartWidget = camera.getShoppingCartWidget();
            String productGuid = SkuTemplateUtils.isPatternSku(getBeautyMode())
                    ? ((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getPatternHolder().getSkuItemGuid()
                    : ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getSkuItemGuid();
            QueryProductBySkuResponse productInfo = VideoConsultationUtility.getInstance().getProduct(productGuid);
            if (shoppingCartWidget == null) {
                Log.e(TAG, "OnVideoConsultationPanelButtonClick shoppingCartWidget is null");
                return;
            }
            if (productInfo == null || TextUtils.isEmpty(productInfo.productId)) {
                Log.e(TAG, "OnVideoConsultationPanelButtonClick QueryProductBySkuResponse=" + productInfo);
                return;
            }
            if (productInfo.isSoldOut) {
                ToastUtils.showView(getActivity(), R.layout.sold_out);
            } else {
                logTryout(YMK1To1TryoutEvent.Operation.ADD_CART);
                if (productInfo.productId != null) {
                    shoppingCartWidget.addProduct(productInfo.productId);
                    shoppingCartWidget.showProduct(productInfo.productId);
                }
            }
        }
    }

    @Override
    protected VideoConsultationPanelButtonUnit.Type getButtonType() {
        // The button appears only when meeting info is present.
        return hasMeetingInfo ? VideoConsultationPanelButtonUnit.Type.ADD_TO_CART : VideoConsultationPanelButtonUnit.Type.NONE;
    }

    void updatePatternMenuVisibility() {
        // Hides the pattern row, and shows the spacer, when the adapter holds no patterns.
        setPatternMenuVisible(patternAdapter.getDataCount() != 0);
    }

    /**
     * Hook called at the start of initPatternRecyclerView, before the pattern list is cleared; it
     * does nothing here.
     */
    void onInitPatternRecyclerView() {
    }

    @Override
    public void onPanelDestroyed() {
    }
}
