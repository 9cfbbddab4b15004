package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cyberlink.beautycircle.controller.fragment.BaseTabFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLauncherEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;

/**
 * The launcher page of the main screen: the entry tiles to the camera, the photo editor and the
 * settings, a banner, and the premium entry for users who have not paid.
 */
public class LauncherFragment extends BaseTabFragment {
    private static final String PACKAGE = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.";
    private static final long IAP_REFRESH_DELAY_MILLIS = 500;
    private static final String VIDEO_CONSULTATION = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.VideoConsultationUserActivity";
    private static final String SKIN_CARE_DAILY = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.SkinCareDailyActivity";

    private ScrollView scrollView;
    private View bannerView;
    private View premiumView;
    private boolean bannerRefresh = true;
    private final Runnable iapRefresh = this::refreshIapViews;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_launcher, container, false);
        scrollView = root.findViewById(R.id.launcher_scroll);
        bannerView = root.findViewById(R.id.launcher_banner);
        premiumView = root.findViewById(R.id.launcher_premium);
        root.findViewById(R.id.launcher_tile_camera).setOnClickListener(v -> open(PACKAGE + "CameraActivity"));
        root.findViewById(R.id.launcher_tile_photo).setOnClickListener(v -> open(PACKAGE + "LibraryPickerActivity"));
        root.findViewById(R.id.launcher_tile_settings).setOnClickListener(v -> open(PACKAGE + "SettingActivity"));
        // A one-on-one call with a brand's beauty advisor, and the skin diary.
        root.findViewById(R.id.launcher_tile_consultation).setOnClickListener(v -> open(VIDEO_CONSULTATION));
        root.findViewById(R.id.launcher_tile_skin_care).setOnClickListener(v -> open(SKIN_CARE_DAILY));
        premiumView.setOnClickListener(v -> open(PACKAGE + "IAPWebViewActivity"));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerRefresh) {
            refreshBanner();
        }
        refreshIapViews();
    }

    @Override
    public void onDestroyView() {
        if (scrollView != null) {
            scrollView.removeCallbacks(iapRefresh);
        }
        scrollView = null;
        bannerView = null;
        premiumView = null;
        super.onDestroyView();
    }

    /** Asks for the banner to be loaded again the next time the page shows. */
    public void setBannerRefresh(boolean refresh) {
        bannerRefresh = refresh;
    }

    /** The store reported no active purchase: the premium entry is offered. */
    public void onIapInactive() {
        if (premiumView != null && !IAPInfo.getInstance().isPremium()) {
            premiumView.setVisibility(View.VISIBLE);
        }
    }

    /** Re-reads the purchase state shortly, after the store has had time to answer. */
    public void scheduleIapRefresh() {
        if (scrollView != null) {
            scrollView.removeCallbacks(iapRefresh);
            scrollView.postDelayed(iapRefresh, IAP_REFRESH_DELAY_MILLIS);
        }
    }

    public void sendLauncherShow(boolean fromResume) {
        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.PAGE, YMKLauncherEvent.Operation.SHOW).send();
    }

    public void scrollToTop(boolean smooth) {
        if (scrollView == null) {
            return;
        }
        if (smooth) {
            scrollView.smoothScrollTo(0, 0);
        } else {
            scrollView.scrollTo(0, 0);
        }
    }

    /** Reloads what depends on the purchase state, as after a purchase. */
    public void onRefreshRequested() {
        bannerRefresh = true;
        refreshBanner();
        refreshIapViews();
    }

    private void refreshBanner() {
        bannerRefresh = false;
        if (bannerView != null) {
            // Subscribers get no promotional banner.
            bannerView.setVisibility(IAPInfo.getInstance().isSubscribed() ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshIapViews() {
        if (premiumView != null) {
            premiumView.setVisibility(IAPInfo.getInstance().isPremium() ? View.GONE : View.VISIBLE);
        }
    }

    private void open(String activityClassName) {
        if (getActivity() == null) {
            return;
        }
        if (!ActivityHelper.canStart(getActivity(), activityClassName)) {
            Toast.makeText(getActivity(), R.string.shell_feature_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(new Intent().setClassName(getActivity(), activityClassName));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.shell_feature_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
