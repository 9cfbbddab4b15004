// Stand-in for the outside library com.cyberlink.beautycircle (the social library): base of its screens.
package com.cyberlink.beautycircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyberlink.beautycircle.controller.fragment.BaseTabFragment;
import com.cyberlink.beautycircle.controller.fragment.ListPageFragment;
import com.cyberlink.beautycircle.controller.fragment.TopBarFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private static final List<WeakReference<BaseActivity>> liveActivities = new ArrayList<>();
    /** Set when the next launch should open without the library's own splash. */
    protected static boolean skipSplash;

    protected boolean applyDefaultTheme = true;
    /** The library's default screen set-up; a screen that lays itself out turns it off. */
    protected boolean enableDefaultSetup = true;
    protected TextView serverNoticeView;
    protected TextView demoServerNoticeView;
    protected ListPageFragment currentListPage;
    private boolean launcherStyle;
    private boolean topBarVisible = true;
    private Intent lastShareResult;
    private Bundle meTabListMode;
    private View loadingView;
    private android.content.DialogInterface.OnCancelListener busyCancelListener;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Finishes every live screen of the library. */
    public static void finishAllActivities() {
        List<BaseActivity> live = new ArrayList<>();
        synchronized (liveActivities) {
            for (WeakReference<BaseActivity> ref : liveActivities) {
                if (ref.get() != null) {
                    live.add(ref.get());
                }
            }
        }
        for (BaseActivity activity : live) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (liveActivities) {
            liveActivities.add(new WeakReference<>(this));
        }
    }

    /** Kept until the screen is destroyed, then disposed. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        synchronized (liveActivities) {
            for (int i = liveActivities.size() - 1; i >= 0; i--) {
                BaseActivity activity = liveActivities.get(i).get();
                if (activity == null || activity == this) {
                    liveActivities.remove(i);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back while busy cancels the work, when the screen said how.
        if (loadingView != null && busyCancelListener != null) {
            android.content.DialogInterface.OnCancelListener onCancel = busyCancelListener;
            hideBusyIndicator();
            onCancel.onCancel(null);
            return;
        }
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    /** Leaves the screen; true as the back key is always taken. */
    public boolean handleBack() {
        finish();
        return true;
    }

    /** The spinner over the screen; back then calls onCancel, when given, instead of leaving. */
    public void showBusyIndicator(android.content.DialogInterface.OnCancelListener onCancel) {
        busyCancelListener = onCancel;
        showLoading();
    }

    public void hideBusyIndicator() {
        busyCancelListener = null;
        hideLoading();
    }

    /** True when the screen consumed the back key. */
    protected boolean handleBackPress() {
        return false;
    }

    protected ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public void setLauncherStyle(boolean launcherStyle) {
        this.launcherStyle = launcherStyle;
    }

    public boolean isLauncherStyle() {
        return launcherStyle;
    }

    public void setTopBarVisible(boolean visible) {
        topBarVisible = visible;
        refreshTopBar();
    }

    public boolean isTopBarVisible() {
        return topBarVisible;
    }

    /** Shows or hides the top bar, when the screen has one, as last asked. */
    public void refreshTopBar() {
        View topBar = getTopBarView();
        if (topBar != null) {
            topBar.setVisibility(topBarVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected View getTopBarView() {
        return null;
    }

    /** The title shown in the top bar (and the task switcher). */
    protected void setTopBarTitle(int titleRes) {
        setTitle(titleRes);
        TopBarFragment topBar = getTopBarFragment();
        if (topBar != null) {
            topBar.setTitle(getText(titleRes));
        }
    }

    /** The top bar in the screen's layout (fragment_topbar_panel), when it has one. */
    protected TopBarFragment getTopBarFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_topbar_panel);
        return fragment instanceof TopBarFragment ? (TopBarFragment) fragment : null;
    }

    /** Shows a spinner over the screen until hideLoading(); either may be called from any thread. */
    public void showLoading() {
        runOnUiThread(() -> {
            if (loadingView == null) {
                loadingView = new ProgressBar(this);
                ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(() -> {
            if (loadingView != null) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                loadingView = null;
            }
        });
    }

    protected void onTabPageChanged(int position) {
    }

    public BaseTabFragment getCurrentPage() {
        return null;
    }

    protected void initExtraLayout(Bundle savedInstanceState) {
    }

    protected void releaseResources() {
        currentListPage = null;
    }

    protected void setMeTabListMode(Bundle state) {
        meTabListMode = state;
    }

    /** Keeps the result of a share screen; the social feed that would show it is not here. */
    protected void handleShareResult(Activity activity, Intent data) {
        lastShareResult = data;
    }
}
