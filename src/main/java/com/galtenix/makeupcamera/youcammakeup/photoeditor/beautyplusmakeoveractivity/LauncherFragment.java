package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberlink.beautycircle.controller.fragment.BaseTabFragment;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLauncherEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.LauncherBannerRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerPrototype;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.RotatingBanner;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.pf.common.network.Download;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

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
    // The content service's launcher banners, asked for once the page first shows.
    private RotatingBanner launcherBanner;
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
        root.findViewById(R.id.launcher_tile_consultation).setOnClickListener(v -> openConsultation());
        root.findViewById(R.id.launcher_tile_skin_care).setOnClickListener(v -> open(SKIN_CARE_DAILY));
        premiumView.setOnClickListener(v -> open(PACKAGE + "IAPWebViewActivity"));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerRefresh || LauncherBannerRequest.needRefresh) {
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
        // A new country has other banners: they are asked for again.
        if (launcherBanner == null || LauncherBannerRequest.needRefresh) {
            LauncherBannerRequest.needRefresh = false;
            final RotatingBanner banner = new RotatingBanner(BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER, 0);
            // Once a banner is downloaded, the reply's first one that is shows.
            banner.setListener(() -> Globals.runOnUiThread(() -> {
                banner.setIndex(0);
                showBanner(banner);
            }));
            launcherBanner = banner;
        }
        showBanner(launcherBanner);
    }

    // The next banner in turn, its picture when it has one; the fixed text while none is downloaded.
    private void showBanner(RotatingBanner banner) {
        BannerPrototype.BannerItem item = banner == launcherBanner && bannerView != null ? banner.nextBanner() : null;
        if (item != null) {
            ((TextView) bannerView).setText(item.title);
            Drawable picture = item.loadDrawable();
            if (picture != null) {
                bannerView.setBackground(picture);
            }
        }
    }

    private void refreshIapViews() {
        if (premiumView != null) {
            premiumView.setVisibility(IAPInfo.getInstance().isPremium() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fetches the acne detection model into the download folder; a failed download leaves none, so
     * the next try fetches it again.
     */
    public static Disposable downloadAcneModel() {
        return Single.fromCallable(() -> Download.fetch(URI.create(YMKNetworkAPI.getAcneModelUrl()), new File(DownloadFolderHelper.getAcneModelPath())).getFile())
                .subscribeOn(NetworkSchedulers.getScheduler())
                .subscribe(file -> Log.d("LauncherFragment", "acne model at " + file),
                        e -> Log.e("LauncherFragment", "acne model download failed", e));
    }

    // Signed out, the consultation first asks for a sign-in on the tutorial's one-to-one page, which opens it once signed in.
    private void openConsultation() {
        if (getActivity() != null && TextUtils.isEmpty(AccountManager.getAccountToken())) {
            startActivity(new Intent(getActivity(), OpeningTutorialActivity.class).putExtra("OneToOneLogin", true));
        } else {
            open(VIDEO_CONSULTATION);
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
