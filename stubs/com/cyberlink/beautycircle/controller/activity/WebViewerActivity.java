// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its in-app web page screen. It shows the page given as "RedirectUrl" in a WebView, with an optional title bar.
package com.cyberlink.beautycircle.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyberlink.beautycircle.BaseActivity;
import com.cyberlink.beautycircle.utility.js.BCJsHelper;
import com.cyberlink.beautycircle.utility.js.JavaScriptHelper;
import com.cyberlink.beautycircle.utility.js.JsBridge;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WebViewerActivity extends BaseActivity {
    public static final String EXTRA_REDIRECT_URL = "RedirectUrl";
    public static final String EXTRA_TITLE = "Title";
    public static final String EXTRA_HIDE_TOP_BAR = "HideTopBar";

    protected WebView webView;
    protected String pageUrl;
    protected View progressView;
    protected SwipeRefreshLayout refreshLayout;
    protected boolean reloadNeeded = true;
    protected boolean pageLoaded;
    /** The page loads by itself when the screen shows, once it has an address. */
    protected boolean autoLoad;
    /** The screen handled the page's last event itself. */
    protected boolean eventHandled;
    /** The page's script, to send it events. */
    protected JsBridge jsTarget;
    /** The page the viewer shows now; empty before the first load. */
    protected String currentUrl = "";
    /** The title bar over the page. */
    protected final TitleBar titleBar = new TitleBar();
    private TextView titleView;
    private static final Executor JS_EXECUTOR = Executors.newSingleThreadExecutor();

    /** The folder the web pages may cache into. */
    public static File getAppCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "webviewer");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public class TitleBar {
        public void setVisible(boolean visible) {
            setNavVisible(visible);
        }
    }

    /** Base of the objects a page's script may call. */
    public class BaseJsInterface {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setPadding(24, 24, 24, 24);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        root.addView(titleView);
        progressView = new ProgressBar(this);
        root.addView(progressView);
        refreshLayout = new SwipeRefreshLayout(this);
        webView = new WebView(this);
        jsTarget = new JsBridge(webView);
        configureWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewerActivity.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewerActivity.this.onPageFinished(view, url);
            }
        });
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(() -> {
            webView.reload();
            refreshLayout.setRefreshing(false);
        });
        FrameLayout page = new FrameLayout(this);
        page.addView(refreshLayout);
        // A screen may lay its own views over the page here; hidden until one does.
        FrameLayout previewContainer = new FrameLayout(this);
        previewContainer.setId(R.id.layout_preview_container);
        previewContainer.setVisibility(View.GONE);
        page.addView(previewContainer);
        // Busy indicators and dialogs of the page show over it here.
        FrameLayout dialogContainer = new FrameLayout(this);
        dialogContainer.setId(R.id.dialogExContainer);
        page.addView(dialogContainer);
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        pageUrl = getIntent().getStringExtra(EXTRA_REDIRECT_URL);
        if (pageUrl != null) {
            currentUrl = pageUrl;
        }
        setNavVisible(!shouldHideTopBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((reloadNeeded || autoLoad && !pageLoaded) && !TextUtils.isEmpty(pageUrl)) {
            reloadNeeded = false;
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean handleBackPress() {
        return handleBack();
    }

    /** Back goes to the page before, if any; true when it did. */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Lets a screen add what its page's script may call. */
    protected void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /** Runs a task of the page's script off the main thread and hands its result to the page. */
    protected void runJsTask(final Callable<JavaScriptHelper.Result> task) {
        JS_EXECUTOR.execute(() -> {
            JavaScriptHelper.Result result;
            try {
                result = task.call();
            } catch (Exception e) {
                result = JavaScriptHelper.Result.error(String.valueOf(e.getMessage()));
            }
            BCJsHelper.sendEvent(jsTarget, result);
        });
    }

    /** Whether the title bar stays hidden; by default as the intent asks. */
    protected boolean shouldHideTopBar() {
        return getIntent().getBooleanExtra(EXTRA_HIDE_TOP_BAR, false);
    }

    /** Loads another page into the viewer. */
    public void openUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    /** Shows or hides the title bar. */
    public void setNavVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** True when the screen handled the link itself instead of the WebView. */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void onPageFinished(WebView view, String url) {
        pageLoaded = true;
        if (url != null) {
            currentUrl = url;
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
