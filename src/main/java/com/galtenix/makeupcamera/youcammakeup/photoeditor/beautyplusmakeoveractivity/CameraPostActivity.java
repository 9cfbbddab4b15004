/*
 * Adds a live camera mode to a post screen that hosts a live panel, with a slide-in product
 * purchase panel and a shopping cart checkout. The camera presenter is created in onCreate and
 * receives every lifecycle callback. enterLiveMode hides the controls and overlay, passes the
 * intent to the presenter and applies the intent extras. exitLiveMode restores the controls and
 * overlay and drops the product panel. A gesture detector on the live panel decides what a single
 * tap does. Back presses first try to close the purchase panel.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyberlink.beautycircle.controller.activity.PostActivity;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LiveCartUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraPresenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProductPanelDialog;
import com.perfectcorp.model.network.store.CheckoutResponse;
import com.pf.common.AppContext;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.utility.ResourceUtils;

import ycl.livecore.pages.live.LiveCameraListener;
import ycl.livecore.pages.live.fragment.AudienceFragment;

public class CameraPostActivity extends PostActivity implements CameraHost, LiveCameraListener {

    private LiveCameraPresenter cameraController;
    private ShoppingCartWidget cartWidget;
    private TextView cartIndicator;
    private View purchaseContainer;
    private View checkoutButton;
    private View cameraPanelContainer;
    private View backButton;

    private ProductPanelDialog productPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups below come after super.onCreate because this class never sets a content
        // view itself.
        super.onCreate(null);

        // The presenter is created before the views are looked up, so it already exists when the
        // lifecycle methods forward to it.
        initCameraController();

        findViewById(R.id.CameraArea).setOnClickListener(this::onCameraAreaClick);
        purchaseContainer = findViewById(R.id.product_purchase_container);

        cartIndicator = findViewById(R.id.live_cam_checkout_cart_indicator);
        checkoutButton = findViewById(R.id.live_cam_checkout_btn);

        cameraPanelContainer = findViewById(R.id.cameraPanelContainer);

        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * A tap on the camera area only tries to slide the purchase panel out; the result is ignored.
     */
    private void onCameraAreaClick(@SuppressWarnings("unused") View view) {
        LiveCartUtils.hideWithSlideOut(purchaseContainer);
    }

    private void onBackClick(@SuppressWarnings("unused") View v) {
        handleBack();
    }

    private void initCameraController() {
        cameraController = new LiveCameraPresenter(this, findViewById(R.id.camera_layout));
        cameraController.onCreate();
    }

    @Override
    protected void initLivePanel() {
        super.initLivePanel();

        // gestureDetector is a field set when the object is constructed, so it is already non-null
        // whenever initLivePanel runs.
        livePanel.setGestureDetector(gestureDetector);
    }

    @Override
    protected void onStart() {
        // Start and resume run the base class first and then the presenter; pause, stop and
        // destroy run the presenter first and then the base class.
        super.onStart();
        cameraController.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraController.onResume();
        // Clears the paused view and marks "cameraView" as current; onPause restores "cameraView"
        // as the paused view.
        Globals.getInstance().setPausedView((String) null);
        StatusManager.getInstance().setCurrentView("cameraView");
    }

    @Override
    protected void onPause() {
        cameraController.onPause();
        Globals.getInstance().setPausedView("cameraView");
        super.onPause();
    }

    @Override
    protected void onStop() {
        cameraController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cameraController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // If hideWithSlideOut reports true, the back press is consumed by closing the purchase
        // panel.
        if (LiveCartUtils.hideWithSlideOut(purchaseContainer))
            return true;

        LiveCartUtils.updateCartCount(false, cartWidget, cartIndicator, checkoutButton);
        return super.handleBack();
    }

    private final GestureDetector gestureDetector = new GestureDetector(AppContext.get(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tap order: closing the purchase panel comes first. Otherwise a floating window
            // leaves live mode, and any other mode shows the controls. Without liveIsBradLive the
            // tap plays the animation and exitLiveMode just shows the panel; with it, exitLiveMode
            // plays the animation. Either way it plays once.
            if (!LiveCartUtils.hideWithSlideOut(purchaseContainer)) {
                if (audienceFragment.isFloatingWindow()) {
                    if (!liveIsBradLive)
                        playPanelAnimation();
                    audienceFragment.setUIMode(audienceFragment.getUIMode());
                    exitLiveMode();
                } else {
                    showControls(true);
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector claim the gesture, so the later events
            // that confirm a single tap reach it.
            return true;
        }
    });

    @Override
    public void enterLiveMode(Intent intent) {
        audienceFragment.setControlsVisible(false);
        audienceFragment.setCameraOpened(true);
        // The presenter gets the intent before applyIntentExtras, because sponsored mode may
        // create the cart widget and give it to the presenter.
        cameraController.handleIntent(intent);
        applyIntentExtras(intent);
        if (getOverlayFragment() != null && getOverlayFragment().getView() != null)
            getOverlayFragment().getView().setVisibility(View.GONE);
    }

    private void applyIntentExtras(Intent intent) {
        // Absent extras read as false, so a bare intent hides the live panel and the camera panel
        // container.
        sponsoredMode = intent.getBooleanExtra("SponsoredMode", false);
        liveCameraMode = intent.getBooleanExtra("LiveCameraMode", false);
        liveIsBradLive = intent.getBooleanExtra("LIVE_IS_BRAD_LIVE", false);
        boolean containShoppingCart = intent.getBooleanExtra("extra_contain_shopping_cart", false);
        boolean enablePip = intent.getBooleanExtra("extra_enable_pip", false);

        if (sponsoredMode) {
            initCartWidget();
            LiveCartUtils.setPanelShown(livePanel, enablePip);
        } else {
            if (liveIsBradLive) {
                audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);

                // Move the scaled-down panel to the bottom-right corner, above the back button
                int w = livePanel.getWidth();
                int h = livePanel.getHeight();
                int realWidth = (int) (livePanel.getWidth() * livePanel.getXScaleRatio());
                int realHeight = (int) (livePanel.getHeight() * livePanel.getYScaleRatio());
                // Example: with a 1080×1920 panel, scale ratios of 0.3, a t12dp size of 36 px and
                // a 120 px back button, x = 1080−324−36 = 720 and y = 1920−576−36−120 = 1188.
                int x = w - realWidth - ResourceUtils.getDimensionPixelSize(R.dimen.t12dp);
                int y = h - realHeight - ResourceUtils.getDimensionPixelSize(R.dimen.t12dp) - backButton.getHeight();
                livePanel.moveTo(x, y);
            } else {
                livePanel.setVisibility(View.GONE);
            }

            cameraPanelContainer.setVisibility(View.GONE);
        }

        // This is true only when the intent sets both the shopping cart extra and sponsored mode;
        // exitLiveMode and handleBack pass false.
        LiveCartUtils.updateCartCount(containShoppingCart && sponsoredMode, cartWidget, cartIndicator, checkoutButton);
    }

    /**
     * Creates the cart widget once and gives it to the presenter only then; later calls refresh
     * it. If either view is missing, cartWidget stays null, which is why exitLiveMode checks it.
     */
    private void initCartWidget() {
        if (checkoutButton != null && cartIndicator != null) {
            if (cartWidget == null) {
                cartWidget = LiveCartUtils.createShoppingCart(this, checkoutButton, cartIndicator, this::onCheckoutClick);
                cameraController.setShoppingCartWidget(cartWidget);
            } else {
                cartWidget.refresh();
            }
        }
    }

    private void onCheckoutClick(@SuppressWarnings("unused") View v) {
        // Checks out the current cart items with the account token and opens the returned
        // targetUrl through linkHandler; a failed request has no effect. This runs only from the
        // widget's checkout button, so cartWidget is set.
        FutureUtils.addCallback(requestCheckout(cartWidget.getCartItems(), null, AccountManager.getAccountToken(), "", ""), new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse checkoutResponse) {
                openCheckoutUrl(checkoutResponse);

            }

            @Override
            public void onFailure(Throwable throwable) {
            }

            public void openCheckoutUrl(CheckoutResponse checkoutResponse) {
                linkHandler.openUrl(checkoutResponse.targetUrl);
            }
        });
    }

    @Override
    public void exitLiveMode() {
        audienceFragment.setControlsVisible(true);
        if (cartWidget != null)
            cartWidget.hide();

        cameraController.hideCameraView();
        if (getOverlayFragment() != null && getOverlayFragment().getView() != null)
            getOverlayFragment().getView().setVisibility(View.VISIBLE);
        LiveCartUtils.updateCartCount(false, cartWidget, cartIndicator, checkoutButton);

        if (liveIsBradLive) {
            playPanelAnimation();
        } else {
            livePanel.setVisibility(View.VISIBLE);
        }

        cameraPanelContainer.setVisibility(View.VISIBLE);

        // Detaching the cart and dropping the dialog makes the next showProductPanel build a new
        // one with the current cartWidget.
        if (productPanel != null) {
            productPanel.setCartWidget((ShoppingCartWidget) null);
            productPanel = null;
        }
    }

    @Override
    public void showProductPanel(Bundle args) {
        // The dialog is reused while it exists; each call still slides the purchase container in.
        if (productPanel == null) {
            productPanel = LiveCartUtils.showProductPanel(this, R.id.product_purchase_container, cartWidget, args);
        }
        LiveCartUtils.showWithSlideIn(this, purchaseContainer);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_post;
    }
}
