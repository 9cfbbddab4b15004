/*
 * Hosts an in-app purchase store page in a WebView and passes purchase and price state between the
 * page and the app. onCreate attaches a JavaScript bridge named "ymk", registers a close callback,
 * and creates a redirect handler and a network receiver. onResume loads the page: a blank URL
 * waits on the network init future and then takes the store URL from IAPWebStoreHelper. Links with
 * the "ymk" scheme go out as deep links, page actions arrive in onActionReceived, and state goes
 * back as events sent to jsTarget. pendingRequest is cancelled in onPause, and the close callback,
 * helper registration and receiver listener are released in onDestroy.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyberlink.beautycircle.controller.activity.WebViewerActivity;
import com.cyberlink.beautycircle.utility.js.BCJsHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.WebViewBroadcastReceiver;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.FilmNavigator;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.RedirectHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPStruct;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper;
import com.perfectcorp.model.Model;
import com.pf.common.AppContext;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.common.utility.OneBrandHairDyePanel;
import com.pf.common.utility.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import w.dialogs.AlertDialog;

public class IAPWebViewActivity extends WebViewerExActivity implements WebViewBroadcastReceiver.NetworkStateListener, IAPWebStoreHelper.WebEventListener {
    /**
     * URL treated like an empty one: loadPage then fetches the store URL instead, and isPageBlank
     * compares the current WebView URL against it.
     */
    public static String BLANK_URL = "about:blank";
    private IAPActivityHelper iapHelper;
    private WebViewBroadcastReceiver broadcastReceiver;
    /**
     * Set only when the page sends the "web_ready" action; the network dialog's Retry button
     * forces a reload while it is still false.
     */
    protected boolean webReady;
    /**
     * Callback waiting on the network init future; onPause cancels it if it is not done, and
     * onFailure skips the retry dialog for the resulting CancellationException.
     */
    protected FutureUtils.Task pendingRequest;
    /**
     * True between onPause and onResume; while set, a back press finishes the activity instead of
     * stepping back in web history.
     */
    protected boolean paused;
    protected RedirectHandler pluginHandler;
    /**
     * Kept in a field so the same instance passed to registerCloseCallback can be unregistered in
     * onDestroy.
     */
    private Runnable finishRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishRunnable = this::finishIfAlive;
        Globals.registerCloseCallback(finishRunnable);
        StatusManager.getInstance().setTag("IAPProWebViewActivity");
        if (webView != null) {
            // Attached before any page loads, so the page's script can reach downloadItem, useItem
            // and freeTry under the name "ymk".
            webView.addJavascriptInterface(new JavascriptBridge(), "ymk");
        }
        iapHelper = new IAPActivityHelper();
        initWebView();

        pluginHandler = new RedirectHandler();
        // The receiver is only built here; onResume registers it and onPause unregisters it.
        initBroadcastReceiver();
    }

    /**
     * Skips finish() when the activity is already finishing, so the close callback can fire after
     * a normal finish without harm.
     */
    private void finishIfAlive() {
        if (!this.isFinishing()) {
            finish();
        }
    }

    private void initWebView() {
        setNavVisible(true);
        setProgressHidden(true);
        refreshLayout.setEnabled(false);
        setTopBarVisible(false);

        reloadNeeded = false;
        autoLoad = true;
        if (webView != null) {
            // A text zoom of 100 percent keeps the system font-size setting from scaling the store
            // layout.
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity refreshes price and purchase state on the page instead of reloading
        // it.
        refreshIapState();
    }

    @Override
    protected boolean handleBackPress() {
        // The press is always reported as consumed by returning true, even when AccessChecker does
        // not pass and nothing happens.
        if (AccessChecker.of(this).pass()) {
            // Web history is used only when not paused and history exists; otherwise the activity
            // finishes, first starting LauncherActivity when Globals asks for it.
            if (paused || webView == null || !webView.canGoBack()) {
                if (Globals.shouldReturnToLauncher(this)) {
                    startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
                    finish();
                } else {
                    finish();
                }
            } else {
                webView.goBack();
            }
        }
        return true;
    }

    public void showNetworkErrorDialog() {
        // Returns early only when the network is up and a real page is showing, so the dialog
        // appears when offline or when online but still on a blank page.
        if (OneBrandHairDyePanel.isNetworkAvailable(this) && !isPageBlank()) return;
        new AlertDialog.Builder(this)
                .setDefaultStyle()
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.more_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (OneBrandHairDyePanel.isNetworkAvailable(getApplicationContext())) {
                            // loadPage reloads only for a blank URL or a language mismatch, so
                            // when the page never signalled ready or is still blank, the current
                            // URL is loaded again directly.
                            loadPage(pageUrl);
                            if (!webReady || isPageBlank()) {
                                loadCurrentPage();
                            }
                        } else {
                            // Still offline, so the same dialog is shown again instead of
                            // retrying.
                            showNetworkErrorDialog();
                        }
                    }
                }).show();
    }

    public void loadPage(String url) {
        // An empty or "about:blank" URL means no store page yet: show the busy indicator and load
        // the store URL once the network init future completes.
        if (TextUtils.isEmpty(url) || url.equals(BLANK_URL)) {
            FilmNavigator.showBusyIndicator(Globals.ActivityType.WebViewer, R.id.dialogExContainer);
            pendingRequest = FutureUtils.addCallback(NetworkSchedulers.getInstance().getInitFuture(), new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The future's value is cast to String but not used; onPageReady reads the URL
                    // from IAPWebStoreHelper.getStoreUrl(false).
                    onPageReady((String) o);
                }

                private void showRetryDialog() {
                    new AlertDialog.Builder(IAPWebViewActivity.this)
                            .setDefaultStyle()
                            .setNegativeButton(R.string.dialog_Ok, (di, i) -> onOkClick(di, i))
                            .setPositiveButton(R.string.more_retry, (di, i) -> onRetryClick(di, i))
                            .setMessage(R.string.network_server_not_available)
                            .show();
                }

                private void onOkClick(DialogInterface di, int i) {
                    // OK on the retry dialog acts like a back press, which usually closes the
                    // activity.
                    handleBackPress();
                }

                private void onRetryClick(DialogInterface di, int i) {
                    // Retry starts the blank-URL path again by passing null.
                    loadPage(null);
                }

                @Override
                public void onFailure(Throwable e) {
                    FilmNavigator.hideBusyIndicator(Globals.ActivityType.WebViewer);
                    // Cancellation comes from onPause, so no dialog is shown for a page the user
                    // has already left.
                    if (!(e instanceof CancellationException)) {
                        AppContext.runOnUiThread(() -> this.showRetryDialog());
                    }
                }

                public void onPageReady(String url) {
                    FilmNavigator.hideBusyIndicator(Globals.ActivityType.WebViewer);

                    pageUrl = IAPWebStoreHelper.getStoreUrl(false);
                    if (TextUtils.isEmpty(pageUrl)) {
                        // An empty store URL is treated like a failure and offers Retry; the
                        // dialog is posted through AppContext.runOnUiThread.
                        AppContext.runOnUiThread(() -> this.showRetryDialog());
                    } else {
                        loadCurrentPage();
                    }
                }
            });
            return;
        }
        // Check content's language
        String lang = Uri.parse(url).getQueryParameter("lang");
        if (!TextUtils.isEmpty(lang) && !Value.getLanguage().equalsIgnoreCase(lang)) {
            pageUrl = replaceLanguageParam(url, Value.getLanguage());
            loadCurrentPage();
        }
    }

    /**
     * Rebuilds the query from scratch in its original key order and replaces the value of any key
     * matching "lang" in any letter case; for example, "?id=7&LANG=en&x=1" with "de" gives
     * "?id=7&LANG=de&x=1". Repeated keys collapse to one entry holding their first value, because
     * Uri returns distinct names and the first value for each.
     */
    private static String replaceLanguageParam(String url, String newValue) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon()
                .clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if ("lang".equalsIgnoreCase(key)) {
                builder.appendQueryParameter(key, newValue);
            } else {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        return builder.build()
                .toString();
    }

    private void loadCurrentPage() {
        if (webView == null) return;
        webView.loadUrl(pageUrl);
        // The base-class flag is set as soon as loading starts, not when the page finishes.
        pageLoaded = true;
    }

    private boolean isPageBlank() {
        // A null WebView counts as not blank, so showNetworkErrorDialog then shows its dialog only
        // when offline.
        return webView != null && ((webView.getUrl() == null) || webView.getUrl().equals(BLANK_URL));
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation first runs the network check, which may show the error dialog.
        showNetworkErrorDialog();

        Uri uri;
        try {
            // Uri.parse throws on a null url, and a null url is then blocked by returning true.
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            return true;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();

        if (!TextUtils.isEmpty(scheme) && "ymk".equals(scheme)) {
            if (host != null) {
                // A "ymk" link with a host is handled inside the app using the purchase helper and
                // redirect handler.
                IAPWebStoreHelper.handleDeepLink(this, host, uri, iapHelper, pluginHandler);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    Log.e("IAPWebViewActivity", "Not support deeplink : " + uri.toString());
                    // Only this failure returns false, which leaves the unresolvable "ymk" URL to
                    // the WebView.
                    return false;
                }
            }
        }

        // If it's not http or https scheme
        return TextUtils.isEmpty(scheme) || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme));
    }

    @Override
    protected void onResume() {
        // Registered on every resume but unregistered only in onDestroy.
        IAPWebStoreHelper.register(this);
        paused = false;
        super.onResume();
        if (webView != null) {
            // On the first resume the WebView URL is null, so the store URL is fetched; later
            // resumes reload only when the language has changed.
            loadPage(webView.getUrl());
        }
        OneBrandHairDyePanel.registerNetworkReceiver(this, broadcastReceiver);

        // Continues any redirect that pluginHandler held back while the activity was away.
        pluginHandler.resumePendingRedirect();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        Globals.getInstance().setLastView("editView");
        try {
            if (broadcastReceiver != null) {
                // Any exception from unregistering is swallowed so the rest of onPause still runs.
                OneBrandHairDyePanel.unregisterNetworkReceiver(this, broadcastReceiver);
            }
        } catch (Exception ignored) {
        }
        // Stops a still-pending init wait from loading the page after the user has left.
        if (pendingRequest != null && !pendingRequest.isDone()) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (finishRunnable != null) {
            Globals.unregisterCloseCallback(finishRunnable);
        }
        super.onDestroy();
        IAPWebStoreHelper.unregister(this);

        // Assumes onCreate ran; the receiver is never null after initBroadcastReceiver.
        broadcastReceiver.setListener(null);

        iapHelper.release();
    }

    @Override
    public void onActionReceived(String value, String action, Model data) {
        // A null action would throw here, because switch on a String calls hashCode.
        switch (action) {
            case "action_back":
                handleBackPress();
                break;
            case "layout":
                // Boolean.valueOf gives true only for "true" in any case, which hides both the
                // navigation and the progress view; any other value shows them.
                setNavVisible(!Boolean.valueOf(value));
                setProgressHidden(!Boolean.valueOf(value));
                break;
            case "web_ready":
                webReady = true;
                if (jsTarget != null) jsTarget.onPageReady();
                break;
            case "iap_error": {
                // An error after a purchase already recorded is shown as a successful restore;
                // otherwise the value is reported and a generic error toast appears. Both cases
                // then act as a back press.
                if (IAPInfo.getInstance().hasPurchased()) {
                    ToastUtils.show(R.string.restored_successfully);
                } else {
                    Log.report("IAPWebViewActivity", value);
                    ToastUtils.show(R.string.more_error);
                }
                handleBackPress();
            }
            break;
            default:
                // Unknown actions are marked handled and their data is forwarded unchanged to the
                // page.
                eventHandled = true;
                if (jsTarget != null) BCJsHelper.sendEvent(jsTarget, data);
                break;
        }
    }

    public void setProgressHidden(boolean hidden) {
        if (progressView != null) {
            // INVISIBLE keeps the view's layout space, so the page does not shift when progress is
            // toggled.
            progressView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 48144 goes to the redirect handler, and code 1205 with RESULT_OK
            // refreshes the page's purchase state.
            case 48144:
                pluginHandler.onRequestResult(resultCode);
                break;
            case 1205: {
                if (resultCode == Activity.RESULT_OK) {
                    refreshIapState();
                }
            }
            break;
            default:
                break;
        }

        // Every result, including the two above, is also offered to iapHelper; super runs only
        // when the helper does not consume it.
        if (iapHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected() {
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        request.eid = "nf.gb.net.connect";
        if (webView != null) {
            // Online again, so the cache mode goes back to normal network loading before the page
            // is told.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (jsTarget != null) BCJsHelper.sendEvent(jsTarget, request);
    }

    @Override
    public void onDisconnected() {
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        request.eid = "nf.gb.net.disconnect";
        if (webView != null) {
            // Offline, the WebView serves cached copies where it has them, and the error dialog
            // follows.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (jsTarget != null) BCJsHelper.sendEvent(jsTarget, request);
        showNetworkErrorDialog();
    }

    /**
     * Written by setItemMeta and read by fetchItemInfo and sendItemInfoUpdate; volatile so a write
     * on another thread is seen. While it is null, no price is fetched.
     */
    volatile IAPWebStoreHelper.ItemMetaData itemMeta;

    public void setItemMeta(IAPWebStoreHelper.ItemMetaData itemMeta) {
        this.itemMeta = itemMeta;
    }

    public void refreshIapState() {
        // The price fetch is asynchronous, so the page receives the state update first and the
        // price event later.
        fetchItemInfo();
        sendIapStateUpdate();
    }

    public void sendIapStateUpdate() {
        if (jsTarget != null) {
            IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
            request.eid = "nf.iap.state.update";
            request.payload = new IAPStruct.PayloadIapState(IAPInfo.getInstance().hasPurchased(), IAPInfo.getInstance().getPurchaseState());
            BCJsHelper.sendEvent(jsTarget, request);
        }
    }

    public void fetchItemInfo() {
        if (jsTarget != null && itemMeta != null) {
            // The price is delivered on the main thread, errors go to RxSchedulers.ON_ERROR, and
            // the subscription is tracked by addDisposable.
            addDisposable(IAPWebStoreHelper.getItemPrice(itemMeta).observeOn(AndroidSchedulers.mainThread()).subscribe(this::sendItemInfoUpdate, RxSchedulers.ON_ERROR));
        }
    }

    private void sendItemInfoUpdate(String price) throws Exception {
        IAPStruct.BCEventItemInfoRequest request = new IAPStruct.BCEventItemInfoRequest();
        // Sends a one-element list holding the current item's guid, the fetched price and a true
        // flag.
        IAPStruct.PayloadItemInfo itemInfo = new IAPStruct.PayloadItemInfo(itemMeta.guid, price, true);
        request.eid = "nf.ts.item.update";
        request.payload = new ArrayList<>();
        request.payload.add(itemInfo);
        BCJsHelper.sendEvent(jsTarget, request);
    }

    private void initBroadcastReceiver() {
        this.broadcastReceiver = new WebViewBroadcastReceiver();
        this.broadcastReceiver.setListener(this);
    }

    /**
     * Methods called by the page's script with JSON strings; WebView invokes them on its own
     * background thread, not the UI thread. A string that Model.fromJson turns into null is
     * ignored.
     */
    public class JavascriptBridge extends WebViewerActivity.BaseJsInterface {
        public JavascriptBridge() {
            super();
        }

        @JavascriptInterface
        public void downloadItem(String content) {
            IAPStruct.DownloadItemResponse model = Model.fromJson(IAPStruct.DownloadItemResponse.class, content);
            if (model != null) {
                IAPWebStoreHelper.downloadItem(model.item, model.eid, model.type);
            }
        }

        @JavascriptInterface
        public void useItem(String content) {
            IAPStruct.UseItemResponse model = Model.fromJson(IAPStruct.UseItemResponse.class, content);
            if (model != null) {
                IAPWebStoreHelper.useItem(IAPWebViewActivity.this, model);
            }
        }

        @JavascriptInterface
        public void freeTry(String content) {
            IAPStruct.FreeTryResponse model = Model.fromJson(IAPStruct.FreeTryResponse.class, content);
            if (model != null) {
                IAPWebStoreHelper.freeTry(IAPWebViewActivity.this, model);
            }
        }
    }
}
