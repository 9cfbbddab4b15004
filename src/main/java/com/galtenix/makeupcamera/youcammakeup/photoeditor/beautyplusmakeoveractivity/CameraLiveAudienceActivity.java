/*
 * Adds a live camera mode to a live-stream audience screen, with a slide-in product purchase panel
 * and a shopping cart checkout. enterLiveMode hides the stream info and overlay and passes the
 * intent to the camera presenter. It then reads the intent extras to pick one of two setups:
 * sponsored mode with a cart, or a floating or hidden live panel. exitLiveMode undoes these steps
 * and drops the product panel. Lifecycle callbacks are forwarded to the presenter. Back presses
 * and taps on the camera area first try to close the purchase panel.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyberlink.beautycircle.controller.activity.LiveAudienceActivity;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.cyberlink.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LiveCartUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraPresenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProductPanelDialog;
import com.perfectcorp.model.network.store.CheckoutResponse;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import ycl.livecore.pages.live.LiveCameraListener;
import ycl.livecore.pages.live.fragment.AudienceFragment;

public class CameraLiveAudienceActivity extends LiveAudienceActivity implements CameraHost, LiveCameraListener {
    private View purchaseContainer;
    private LiveCameraPresenter cameraController;
    private View checkoutButton, cameraPanelContainer;
    private ShoppingCartWidget cartWidget;
    private TextView cartIndicator;
    private View backButton;
    private ProductPanelDialog productPanel;

    protected final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups below come after super.onCreate because this class never sets a content
        // view itself; it only supplies getLayoutId.
        super.onCreate(null);
        findViewById(R.id.CameraArea).setOnClickListener(this::onCameraAreaClick);
        purchaseContainer = findViewById(R.id.product_purchase_container);
        checkoutButton = findViewById(R.id.live_cam_checkout_btn);
        cameraPanelContainer = findViewById(R.id.cameraPanelContainer);
        cartIndicator = findViewById(R.id.live_cam_checkout_cart_indicator);
        // The presenter is built and given onCreate here, so it exists before any lifecycle method
        // below forwards to it.
        cameraController = new LiveCameraPresenter(this, findViewById(R.id.camera_layout));
        cameraController.onCreate();

        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * A tap on the camera area only tries to slide the purchase panel out; the boolean result is
     * ignored.
     */
    private void onCameraAreaClick(@SuppressWarnings("unused") View view) {
        LiveCartUtils.hideWithSlideOut(purchaseContainer);
    }

    private void onBackClick(@SuppressWarnings("unused") View v) {
        handleBack();
    }

    /**
     * Creates the cart widget once and hands it to the presenter only at creation; later calls
     * just refresh it. If either view is missing, nothing happens and cartWidget stays null, which
     * is why exitLiveMode checks it.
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
        // Sends the current cart items and account token as a checkout request; on success the
        // response's targetUrl is opened through linkHandler, and a failure is only logged. This
        // listener is attached only when createShoppingCart builds cartWidget, so cartWidget is
        // set by the time it fires.
        FutureUtils.addCallback(requestCheckout(cartWidget.getCartItems(), null, AccountManager.getAccountToken(), "", ""), new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse checkoutResponse) {
                openCheckoutUrl(checkoutResponse);

            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.debug("CameraLiveAudienceActivity", "", throwable);
            }

            public void openCheckoutUrl(CheckoutResponse checkoutResponse) {
                linkHandler.openUrl(checkoutResponse.targetUrl);
            }
        });
    }

    @Override
    protected void onStart() {
        Log.debug("CameraLiveAudienceActivity", "onStart");
        // Start and resume run the base class first and then the presenter; pause, stop and
        // destroy run the presenter first and then the base class.
        super.onStart();
        cameraController.onStart();
    }

    @Override
    protected void onResume() {
        Log.debug("CameraLiveAudienceActivity", "onResume");
        super.onResume();
        cameraController.onResume();
        // Clears the paused view and marks "cameraView" as current; onPause sets "cameraView" back
        // as the paused view.
        Globals.getInstance().setPausedView((String) null);
        StatusManager.getInstance().setCurrentView("cameraView");
    }

    @Override
    protected void onPause() {
        Log.debug("CameraLiveAudienceActivity", "onPause");
        cameraController.onPause();
        Globals.getInstance().setPausedView("cameraView");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.debug("CameraLiveAudienceActivity", "onStop");
        cameraController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.debug("CameraLiveAudienceActivity", "onDestroy");
        cameraController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations after finish shows no transition when the screen
        // closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void enterLiveMode(Intent intent) {
        liveInfoView.setVisibility(View.GONE);
        audienceFragment.setCameraOpened(true);
        audienceFragment.setControlsVisible(false);
        // The presenter gets the intent before applyIntentExtras runs, because that step may
        // create the cart widget and give it to the presenter.
        cameraController.handleIntent(intent);
        applyIntentExtras(intent);
        if (getOverlayFragment() != null && getOverlayFragment().getView() != null)
            getOverlayFragment().getView().setVisibility(View.GONE);
    }

    @Override
    public void exitLiveMode() {
        // cartWidget is null when no sponsored entry has created it.
        if (cartWidget != null)
            cartWidget.hide();

        audienceFragment.setCameraOpened(false);
        audienceFragment.setControlsVisible(true);
        liveInfoView.setVisibility(View.VISIBLE);

        cameraController.hideCameraView();
        if (getOverlayFragment() != null && getOverlayFragment().getView() != null)
            getOverlayFragment().getView().setVisibility(View.VISIBLE);
        LiveCartUtils.updateCartCount(false, cartWidget, cartIndicator, checkoutButton);

        // With liveIsBradLive the panel returns through the floating animation; otherwise it is
        // simply made visible again.
        if (liveIsBradLive) {
            startFloatingAnimation();
        } else {
            livePanel.setVisibility(View.VISIBLE);
        }

        cameraPanelContainer.setVisibility(View.VISIBLE);

        // The open product panel is detached from the cart and dropped, so the next
        // showProductPanel builds a fresh one.
        if (productPanel != null) {
            productPanel.setCartWidget((ShoppingCartWidget) null);
            productPanel = null;
        }
    }

    private void applyIntentExtras(Intent intent) {
        // Any extra that is absent reads as false, so a bare intent takes the non-sponsored branch
        // and hides the live panel.
        sponsoredMode = intent.getBooleanExtra("SponsoredMode", false);
        liveCameraMode = intent.getBooleanExtra("LiveCameraMode", false);
        liveIsBradLive = intent.getBooleanExtra("LIVE_IS_BRAD_LIVE", false);
        boolean containShoppingCart = intent.getBooleanExtra("extra_contain_shopping_cart", false);
        boolean enablePip = intent.getBooleanExtra("extra_enable_pip", false);

        if (sponsoredMode) {
            // Nothing in this class clears keepFloatingWindow, so after one sponsored entry, later
            // non-sponsored entries also take the floating-window branch.
            keepFloatingWindow = true;
            initCartWidget();
            LiveCartUtils.setPanelShown(livePanel, enablePip);
        } else {
            if (liveIsBradLive || keepFloatingWindow) {
                audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
                // Move the scaled-down panel to the bottom-right corner, above the back button
                int w = livePanel.getWidth();
                int h = livePanel.getHeight();
                int realWidth = (int) (livePanel.getWidth() * livePanel.getXScaleRatio());
                int realHeight = (int) (livePanel.getHeight() * livePanel.getYScaleRatio());
                // Example: with a 1080×1920 panel, scale ratios of 0.3, a t12dp size of 36 px and
                // a 120 px back button, realWidth is 324 and realHeight is 576. That gives x =
                // 1080−324−36 = 720 and y = 1920−576−36−120 = 1188.
                int x = w - realWidth - ResourceUtils.getDimensionPixelSize(R.dimen.t12dp);
                int y = h - realHeight - ResourceUtils.getDimensionPixelSize(R.dimen.t12dp) - backButton.getHeight();
                livePanel.moveTo(x, y);
            } else {
                livePanel.setVisibility(View.GONE);
            }

            cameraPanelContainer.setVisibility(View.GONE);
        }

        // The first argument is true only when the intent has both the shopping cart extra and
        // sponsored mode; exitLiveMode and handleBack always pass false.
        LiveCartUtils.updateCartCount(containShoppingCart && sponsoredMode, cartWidget, cartIndicator, checkoutButton);
    }

    @Override
    public void showProductPanel(Bundle args) {
        // The dialog is built only once and reused until exitLiveMode drops it; each call still
        // slides the container in.
        if (productPanel == null) {
            productPanel = LiveCartUtils.showProductPanel(this, R.id.product_purchase_container, cartWidget, args);
        }
        LiveCartUtils.showWithSlideIn(this, purchaseContainer);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_live_audience;
    }

    @Override
    public boolean handleBack() {
        // If hideWithSlideOut reports true, the back press is consumed by closing the purchase
        // panel and nothing else happens.
        if (LiveCartUtils.hideWithSlideOut(purchaseContainer))
            return true;

        LiveCartUtils.updateCartCount(false, cartWidget, cartIndicator, checkoutButton);
        return super.handleBack();
    }

    private void startFloatingAnimation() {
        if (livePanel == null) {
            return;
        }

        if (audienceFragment != null) {
            // Reapplies the current UI mode before telling the fragment that the panel animation
            // has started.
            audienceFragment.setUIMode(audienceFragment.getUIMode());
            audienceFragment.onPanelAnimationStart();
        }

        // The callback is set just before playback and clears itself when the animation completes,
        // so it fires once per animation.
        livePanel.setAnimationCompleteCallback(panelListener);
        livePanel.playAnimation();
    }

    /**
     * On completion the fragment is told the animation has ended and is asked to refresh its
     * layout; the null checks cover a fragment or panel that is not set.
     */
    private DraggableLivePanel.AnimationCompleteCallback panelListener = new DraggableLivePanel.AnimationCompleteCallback() {
        @Override
        public void onAnimationComplete() {
            if (audienceFragment != null) {
                audienceFragment.onPanelAnimationEnd();
                audienceFragment.refreshLayout();
            }
            if (livePanel != null) {
                livePanel.setAnimationCompleteCallback(null);
            }
        }
    };
}
