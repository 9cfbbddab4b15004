/*
 * Hosts a WebView that is configured from fragment arguments. onCreate reads the URL, the utm
 * source, the browser-mode flag and an optional JSON Setting. onActivityCreated, which runs after
 * onCreateView has inflated the layout, builds the WebView, the refresh layout and the
 * JsEventSender in that order. Every URL load goes through loadUrlOrSendEvent, which adds tracking
 * query parameters and a scheme, and either navigates the WebView or, after the first load, can
 * push the URL to the page as a JS event instead. The lifecycle callbacks forward resume and pause
 * to the WebView and destroy it together with the view.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyberlink.beautycircle.BcLib;
import com.cyberlink.beautycircle.utility.js.JsEventSender;
import com.cyberlink.beautycircle.utility.js.YouCamEvent;
import com.cyberlink.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.cyberlink.uma.UMAUniqueID;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.perfectcorp.model.Model;
import com.perfectcorp.tracking.LaunchTracker;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.ToastUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class WebViewFragment extends Fragment {

    /**
     * This holds the URL from the arguments, or one saved by loadUrlOrSendEvent while no WebView
     * existed; setupWebView loads it once the WebView is ready. It can become null if the argument
     * key is absent.
     */
    protected String url = "";

    private String urlSource;
    /**
     * When set, loads also get the launch tracker's initial source and id as query parameters.
     */
    private boolean browserMode;
    protected boolean resumed;
    // -- setting --
    private Setting setting;
    // -- webView --
    protected WebView webView;
    private WebSettings webSettings;
    /**
     * Becomes true after the first load request reaches a WebView; from then on, loads with
     * sendEvent set are sent to the page rather than navigating.
     */
    private boolean urlLoaded = false;
    private final WebViewClient webViewClient = new WebViewClient();
    protected BiDirectionSwipeRefreshLayout swipeRefreshLayout;
    protected JsEventSender jsEventSender;
    /**
     * Clears the spinner at once, so a pull gesture ends without reloading anything.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Contract for objects exposed to page JavaScript: getInterfaceName is the global name the
     * page uses, and only the annotated action method can be called from scripts.
     */
    public interface WebJsInterface {
        String getInterfaceName();

        @JavascriptInterface
        void action(String action, String data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_fragment_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default settings apply when no setting JSON argument is given; a non-empty JSON replaces
        // the whole object.
        setting = new Setting();
        if (getArguments() != null) {
            url = getArguments().getString("WebViewFragment_PARAM_WEB_URL");
            String seetingJson = getArguments().getString("WebViewFragment_WEB_SETTING");
            this.urlSource = getArguments().getString("WebViewFragment_WEB_URL_SOURCE");
            this.browserMode = getArguments().getBoolean("WebViewFragment_WEB_BROWSER_MODE");
            if (!TextUtils.isEmpty(seetingJson)) {
                setting = Model.fromJson(Setting.class, seetingJson);
            }
        }
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the flag is set and before super, and onPause reverses
        // this order; both skip the WebView once it has been released.
        if (webView != null) {
            webView.onResume();
        }
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        resumed = false;
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupWebView needs the inflated view and the Setting from onCreate, and the
        // JsEventSender is created last so it wraps the WebView just found, which is null if the
        // layout has none.
        setupWebView();

        setupRefreshLayout();

        jsEventSender = new JsEventSender(webView);
    }

    private void setupWebView() {
        // Destroys any previous WebView before it is looked up again from the current view.
        if (webView != null) {
            webView.destroy();
        }

        if (getView() == null) {
            return;
        }

        webView = (WebView) getView().findViewById(R.id.web_view);

        if (webView != null) {
            webSettings = webView.getSettings();

            // setWebContentsDebuggingEnabled exists from KitKat on and is switched on only for
            // debug builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (AppContext.isDebugBuild()) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            attachWebViewClient(webView);

            // Call addJavascriptInterface() first, followed by loadUrl(). If you add to
            // addJavascriptInterface() after the page is loaded, you must reload the page to get the
            // intended effect
            if (setting.javaScriptEnabled) {
                webSettings.setJavaScriptEnabled(true);
                addJavascriptInterface(webView);
            }

            if (setting.wideViewPortEnabled) {
                webSettings.setUseWideViewPort(true);
            }

            webSettings.setLoadWithOverviewMode(true);

            if (setting.zoomControls) {
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setMixedContentMode exists from Lollipop on; compatibility mode lets the WebView
                // decide which mixed content to load.
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // add UserAgent
            String oldUserAgent = webSettings.getUserAgentString();
            // The result is the stock agent followed by " (<package name> <BcLib version> <unique
            // id>)".
            StringBuilder newUserAgent = new StringBuilder(oldUserAgent);
            newUserAgent.append(" (" + AppContext.getContext().getPackageName() + " ");
            newUserAgent.append(BcLib.getVersion() + " ");
            newUserAgent.append(UMAUniqueID.getId(AppContext.getContext()) + ")");
            webSettings.setUserAgentString(newUserAgent.toString());

            // encoding
            webSettings.setDefaultTextEncodingName("utf-8");

            // Enable html cache
            webSettings.setAppCacheEnabled(true);

            //Enable database
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setDomStorageEnabled(true);

            // Enable Database
            webSettings.setDatabasePath(AppContext.getContext().getDir("database", Context.MODE_PRIVATE).getPath());

            // Stores into the shared static field; the app cache path is set only when the
            // directory exists or could be created.
            webViewCacheDir = getWebViewCacheDir(AppContext.getContext());
            if (webViewCacheDir != null) {
                webSettings.setAppCachePath(webViewCacheDir.getPath());
            }

            // Operate chace
            updateCacheMode(setting.cacheMode);

            // Enable cookie
            CookieSyncManager.createInstance(getActivity());
            // A cookie failure is only logged, so the page still loads; createInstance above is
            // needed before CookieSyncManager.getInstance, which throws if it was never called.
            try {
                // Enable cookie
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().acceptCookie();
            } catch (Exception e) {
                Log.warn("WebViewFragment", e.toString());
            }
            CookieSyncManager.getInstance().startSync();
            // Loads the argument URL only now, after the JS interface is registered, so the page
            // sees it without a reload.
            loadUrl(url);
        }
    }

    public void loadUrl(@Nullable String url) {
        loadUrlOrSendEvent(url, false);
    }

    /**
     * Empty or null input shows a toast and loads nothing. Without a WebView the rewritten URL is
     * stored in the field for setupWebView, which then adds the utm source and other parameters a
     * second time.
     */
    public void loadUrlOrSendEvent(@Nullable String url, boolean sendEvent) {
        if (!TextUtils.isEmpty(url)) {
            // Append utm source
            url = appendUtmSource(url);
            if (Uri.parse(url).getScheme() == null) {
                url = "http://" + url;
            }
            if (browserMode) {
                TextParser parser = new TextParser(url);
                parser.addParameter("initial_source", LaunchTracker.getInitialSource());
                parser.addParameter("initial_id", LaunchTracker.getInitialId());
                url = parser.buildUrl();
            }
            if (webView != null) {
                Log.debug("WebView Load Url:" + url);
                webView.stopLoading();
                // The first request always navigates; later requests with sendEvent pass the URL
                // to the current page, and stopLoading runs in both cases.
                if (urlLoaded && sendEvent) {
                    if (jsEventSender != null) {
                        YouCamEvent.sendUrl(jsEventSender, url);
                    }
                } else {
                    webView.loadUrl(url);
                }
                urlLoaded = true;
            } else {
                this.url = url;
            }
        } else {
            // Runs for null or empty input only.
            ToastUtils.show("[DiscoverFragment] Url is empty");
        }
    }

    private String appendUtmSource(String url) {
        final TextParser parser = new TextParser(url);
        parser.addParameter("utm_source", urlSource);
        return parser.buildUrl();
    }

    /**
     * Static, so it is shared by every instance and resolved at most once while it stays non-null.
     */
    private static File webViewCacheDir;

    public static File getWebViewCacheDir(Context context) {
        if (context == null) {
            return null;
        }

        // The directory is the WebView folder name inside the app's cache directory.
        if (webViewCacheDir == null) {
            String folder = "org.chromium.android_webview";
            webViewCacheDir = new File(context.getCacheDir(), folder);
        }
        if (!webViewCacheDir.exists()) {
            if (!webViewCacheDir.mkdirs()) {
                // Reset to null when creation fails, so the next call tries again instead of
                // returning a missing directory.
                webViewCacheDir = null;
            }

        }
        return webViewCacheDir;
    }

    @Override
    public void onDestroyView() {
        releaseWebView();
        super.onDestroyView();
    }

    private void releaseWebView() {
        // Nulling the field makes onResume and onPause skip the destroyed WebView until
        // setupWebView finds a new one.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    private void updateCacheMode(int cacheMode) {
        if (webSettings != null) {
            // Cache-first mode is used only when offline: with LOAD_CACHE_ELSE_NETWORK and a
            // network available, the mode becomes LOAD_DEFAULT, while with no network it stays
            // cache-first.
            if (cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && NetworkUtils.isAvailable()) {
                cacheMode = WebSettings.LOAD_DEFAULT;
            }
            Log.debug("WebView updateCacheMode:" + cacheMode);
            webSettings.setCacheMode(cacheMode);
        }
    }

    protected void addJavascriptInterface(@NonNull WebView webView) {
        WebJsInterface jsInterface = createJavascriptInterface(webView);
        // The interface's own name becomes the JavaScript global, so subclasses that return
        // another object from createJavascriptInterface choose its name too.
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());
    }

    protected WebJsInterface createJavascriptInterface(@NonNull final WebView webView) {
        // Returns a "control" object whose action ignores every call; subclasses override this to
        // handle page actions.
        return new ControlJsInterface();
    }

    protected void attachWebViewClient(@NonNull WebView webView) {
        webView.setWebViewClient(webViewClient);
    }

    protected void executeJsEvent(@NonNull final Callable<JsEventSender.JsEvent> eventCallable) {
        try {
            // The callable is evaluated here, and any exception from building or sending the
            // event, including a null sender before onActivityCreated, is logged and dropped.
            jsEventSender.send(eventCallable.call());
        } catch (Exception ex) {
            Log.e("WebViewFragment", "executeJSEvent exception", ex);
        }
    }

    private void setupRefreshLayout() {
        if (null == getView()) {
            return;
        }
        swipeRefreshLayout = (BiDirectionSwipeRefreshLayout) getView().findViewById(R.id.pull_to_refresh_layout);
        if (null != swipeRefreshLayout) {
            // With swipe refresh off the layout is disabled entirely; with it on, all four spinner
            // colours use the same main style colour.
            if (setting.swipeRefreshEnabled) {
                swipeRefreshLayout.setColorSchemeResources(R.color.bc_color_main_style,
                        R.color.bc_color_main_style,
                        R.color.bc_color_main_style,
                        R.color.bc_color_main_style);
                swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Deserialized from the setting JSON argument through Model.fromJson; JavaScript and wide
     * viewport default to on, while zoom and swipe refresh default to off.
     */
    public static class Setting extends Model {
        boolean javaScriptEnabled = true;
        boolean wideViewPortEnabled = true;
        boolean zoomControls;
        int cacheMode = WebSettings.LOAD_DEFAULT;
        boolean swipeRefreshEnabled;
    }

    public static class ControlJsInterface implements WebJsInterface {

        @Override
        public String getInterfaceName() {
            // Page scripts reach this object under this global name.
            return "control";
        }

        /**
         * Has an empty body, so actions sent by the page have no effect unless a subclass supplies
         * another interface.
         */
        @Override
        @JavascriptInterface
        public void action(String action, String data) {

        }
    }
}
