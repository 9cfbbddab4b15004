package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.cyberlink.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProductPanelDialog;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.ResourceUtils;

import java.util.concurrent.TimeUnit;

public class LiveCartUtils {

    /**
     * Update the state of the live panel.
     *
     * @param toShownOrHidden TRUE to move the panel to the bottom-right corner, FALSE to hide the panel
     */
    public static void setPanelShown(DraggableLivePanel draggableLivePanel, boolean toShownOrHidden) {
        if (toShownOrHidden) {
            // The scaled size is used so the gap is measured from the panel's visible edge. With a
            // width of 1080, a 45px t15dp margin and a scaled width of 300, x is 1080 - 45 - 300 =
            // 735.
            float scaledWidth = draggableLivePanel.getWidth() * draggableLivePanel.getXScaleRatio();
            float scaledHeight = draggableLivePanel.getHeight() * draggableLivePanel.getYScaleRatio();
            draggableLivePanel.moveTo(draggableLivePanel.getWidth() -
                    ResourceUtils.getDimensionPixelSize(R.dimen.t15dp) -
                    (int) scaledWidth,
                    draggableLivePanel.getHeight() - ResourceUtils.getDimensionPixelSize(R.dimen.t65dp) -
                    (int) scaledHeight);
        } else {
            // Hiding sets GONE without moving the panel, so showing it again requires moving it
            // back.
            draggableLivePanel.setVisibility(View.GONE);
        }
    }

    public static ShoppingCartWidget createShoppingCart(
            Activity activity,
            View rootView,
            TextView countTextView,
            View.OnClickListener onClickListener) {

        // One debouncer per cart, so the 600 ms window covers only this widget's clicks.
        ClickDebouncer clickDebouncer = new ClickDebouncer();

        return new ShoppingCartWidget.Builder(activity, rootView)
            .setCountView(countTextView)
            .setOnClickListener(clickDebouncer.debounce(600, TimeUnit.MILLISECONDS, onClickListener))
            .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
            .build();
    }

    /** Update the state that can add to product item to shopping cart */
    public static void updateCartCount(boolean enableAdd,
                                ShoppingCartWidget shoppingCartWidget,
                                TextView shoppingCartTextView,
                                View shoppingCartContainer) {
        // Any failure while reading the cart hides the count instead of propagating. The
        // container's visibility still follows enableAdd.
        try {
            shoppingCartTextView.setText(String.valueOf(shoppingCartWidget.getCart().getSummary().getItemCount()));
            // The count appears only when adding is allowed and the cart is not empty.
            shoppingCartTextView.setVisibility(enableAdd && shoppingCartWidget.getCart().getSummary().getItemCount() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            shoppingCartTextView.setVisibility(View.GONE);
        }
        shoppingCartContainer.setVisibility(enableAdd ? View.VISIBLE : View.GONE);
    }

    /**
     * @param args fragment arguments of the panel
     */
    public static ProductPanelDialog showProductPanel(Activity activity,
                                                      int fragmentContainerId,
                                                      ShoppingCartWidget shoppingCartWidget,
                                                      Bundle args) {
        ProductPanelDialog productPanelDialog = new ProductPanelDialog();
        productPanelDialog.setCartWidget(shoppingCartWidget);
        productPanelDialog.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, productPanelDialog).commitAllowingStateLoss();
        return productPanelDialog;
    }

    /**
     * Make a view to visible with slide in animation.
     *
     * @param activity only shows the view while this activity is usable
     * @param view to show
     */
    public static void showWithSlideIn(Activity activity, View view) {
        // Load the sliding_in animation
        Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_bottom);

        // Only show the view while the activity is still usable
        if (AccessChecker.forActivity(activity).pass()) {
            // Display the view
            view.setVisibility(View.VISIBLE);
            // Start the animation
            view.startAnimation(animation);
        }
    }

    /**
     * Make a view that has been shown to gone with slide out animation.
     *
     * @param view to hide
     */
    public static boolean hideWithSlideOut(final View view) {
        // Do nothing if the view is not shown
        if (view != null && view.getVisibility() != View.VISIBLE) {
            // Returns false only for a non-null view that is not visible.
            return false;
        }

        // Load the sliding_out animation
        Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_bottom);

        // Set the animation
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Update the state of the view
                if (view != null) {
                    // GONE is set when the animation ends rather than before it starts, so the
                    // view stays on screen while it slides out.
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }
        });

        // Start the animation
        if (view != null) {
            view.startAnimation(animation);
        }

        return true;
    }



}
