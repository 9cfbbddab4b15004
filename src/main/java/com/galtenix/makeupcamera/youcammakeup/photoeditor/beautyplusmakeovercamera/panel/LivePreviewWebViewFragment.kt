/*
 * Hosts a web store page that previews a makeup collection or a single look, and applies the
 * selected look to the live camera. In onCreate the arguments either hold a deeplink, which starts
 * a download chain, or saved metadata, which restoreState reads into subItems, selectedIndex,
 * lookCount and previewType. When a download chain succeeds it fills that same state, reloads the
 * page and calls applyEffect. Page events come in through onActionComplete and go back out through
 * the JS bridge. Flings move selectedIndex around subItems with wraparound, tell the page the new
 * position and re-apply the effect, so setLivePreviewCameraCtrl must be called before any effect
 * runs.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.cyberlink.beautycircle.utility.js.JsBridgeHelper
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.ListenableFuture
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.RedirectHandler
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPActivityHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPStruct.BCEventAppRequest
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPStruct.PayloadPreviewInfo
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPStruct.PayloadPreviewInfoRequest
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper.ApiType.MAKEUP_ITEM
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper.ApiType.SKU
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper.ItemMetaData
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper.SubItemInfo
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapDownloadChecker
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener.Direction
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LivePreviewCameraCtrl
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.WebViewFragment
import com.perfectcorp.model.Model
import com.pf.common.concurrent.FutureObserver
import com.pf.common.network.NetworkTaskHandle
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.NetworkTaskResult
import com.pf.common.rx.RxSchedulers
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.ActivityUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.TextParser
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.model.YMKPrimitiveData.SourceType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Callable
import w.dialogs.AlertDialog

class LivePreviewWebViewFragment : WebViewFragment(), IAPWebStoreHelper.WebEventListener {
    /**
     * Assigned in onActivityCreated and read by every busy indicator, so a busy indicator shown
     * before the activity is created would hit an uninitialized lateinit.
     */
    private lateinit var baseSupport: BaseFragmentActivity.Support
    /**
     * Set only through setLivePreviewCameraCtrl; applyLook reads it inside future callbacks, so it
     * must be set before an effect is applied.
     */
    private lateinit var livePreviewCameraCtrl: LivePreviewCameraCtrl

    /**
     * Null until onActivityCreated looks it up in the inflated view; it shows the collection title
     * and look count.
     */
    private var collectionText: TextView? = null
    private var collectionTitle: String = ""
    /**
     * Number of sub-items whose apiType is a makeup item and whose type maps to MakeupMode.LOOKS;
     * forced to 1 in single-look mode.
     */
    private var lookCount = 0
    /**
     * Position in subItems; restoreState can leave it at -1 when no sub-item matches itemGuid, and
     * applyEffect then applies nothing.
     */
    private var selectedIndex = 0
    /**
     * Becomes true once restoreState or setLookGuid has run, and gates both the page load in
     * onResume and the collection text in onActivityCreated.
     */
    private var pageLoaded = false

    /**
     * In-flight download handles, kept so onDestroy can cancel them and cleared by the load chains
     * when they finish.
     */
    private var networkTask: NetworkTaskHandle? = null
    private var applyTask: LookNetworkTasks.CollectionLoadTask? = null

    /**
     * Stays empty when the metadata has no sub-items; onFling then produces index 0 or -1, and
     * applyEffect's range check skips both.
     */
    private var subItems: List<SubItemInfo> = ArrayList()
    private var itemMetaData: ItemMetaData? = null
    private var itemGuid: String? = ""
    /**
     * "Look" (case-insensitive) switches applyEffect to single-look mode, where the position is
     * ignored and itemGuid is applied directly.
     */
    private var previewType: String? = ""
    
    /**
     * Disposed in onDestroy so the load and look chains stop delivering results into a destroyed
     * fragment.
     */
    private val disposables = CompositeDisposable()

    /**
     * Both deeplink load chains start from this subject and onResume calls a method on it on every
     * resume; the busy indicator and downloads are sequenced after it.
     */
    private val pageReady = CompletableSubject.create()

    private var utmSource = ""

    companion object {
        private const val TAG = "LivePreviewWebViewFragment"

        /**
         * Bundle keys shared by saved arguments and the bundle that applyCollectionFromGuid builds
         * for restoreState.
         */
        private const val ITEM_METADATA_KEY = "LIVE_PREVIEW_ITEM_METADATA"
        private const val ITEM_GUID_KEY = "LIVE_PREVIEW_ITEM_GUID"
        private const val ITEM_SELECT_PREVIEW_TYPE_KEY = "LIVE_PREVIEW_TYPE"
        private const val PREVIEW_TYPE_COLLECTION = "MakeupCollection"
        private const val PREVIEW_TYPE_LOOK = "Look"
    }

    private lateinit var iapUtils: IAPActivityHelper
    private lateinit var freeTrialPurchaseHelper: RedirectHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_preview_webview_fragment_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iapUtils = IAPActivityHelper()
        freeTrialPurchaseHelper = RedirectHandler()
        // Runs before onActivityCreated, so baseSupport is not yet set; the chains it may start
        // only show the busy indicator later, on the main thread, after pageReady.
        applyDeeplinkArguments()
        // UTM_SOURCE is optional; when it is present but null the error is logged and utmSource
        // stays empty, so loadPageUrl adds no utm_source parameter.
        if(arguments!=null && arguments!!.containsKey("UTM_SOURCE")){
            val utm = arguments!!.getString("UTM_SOURCE");
            if(utm != null) utmSource = utm
            else Log.e(TAG,"utm source is null!!, please check why put null in source parameter")
        }

        
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Uses the host's own Support when the host is a BaseFragmentActivity, otherwise wraps the
        // activity in a new Support; activity!! throws if the fragment is detached.
        baseSupport = if (activity is BaseFragmentActivity) {
            (activity as BaseFragmentActivity).support
        } else {
            BaseFragmentActivity.Support(activity!!)
        }
        val mView = view
        collectionText = mView?.findViewById(R.id.collectionText)

        // restoreState may already have set the title and count in onCreate, before the view
        // existed, so the text is filled here in resource-format order: title first, then count.
        if (pageLoaded && collectionText != null) {
            collectionText!!.text = String.format(getText(R.string.live_preview_collection_text) as String, collectionTitle, lookCount)
        }
    }

    override fun onResume() {
        IAPWebStoreHelper.addListener(this)
        super.onResume()
        if (pageLoaded) {
            // The page is reloaded on every resume once state is known, and pageUrl is rebuilt and
            // stored back each time.
            loadPageUrl()
        }

        pageReady.a()
    }
    private fun loadPageUrl(){
        val builder = TextParser(pageUrl)
        // The signin=1 flag is always added; utm_source is added only when onCreate found one.
        builder.addParameter("signin","1")
        if(!utmSource.isEmpty()) builder.addParameter("utm_source",utmSource)
        pageUrl = builder.build()
        if (webView != null) {
            webView!!.loadUrl(pageUrl)
            // The pending purchase redirect is resumed only when a WebView exists to load into.
            freeTrialPurchaseHelper.resumePendingRedirect()
        }
    }

    override fun onPause() {
        super.onPause()

        if (webView != null) {
            webView!!.onPause()
        }
    }

    override fun onDestroy() {
        // Teardown order: release the bridge, drop the Rx chains, unregister the listener, release
        // the IAP helper and cancel both downloads, all before the superclass destroys the view
        // state.
        if (bridge != null) {
            bridge!!.release()
        }

        disposables.dispose()

        IAPWebStoreHelper.removeListener(this)

        iapUtils.release()

        networkTask?.cancel()
        applyTask?.cancel()

        super.onDestroy()
    }

    override fun onActionComplete(eventId: String?, deepLinkType: String?, jsonResponse: Model?) {

        Log.b(TAG, "onActionComplete deepLinkType: $deepLinkType, jsonResponse: $jsonResponse")
        // Routes page messages by type: "web_ready" notifies the bridge, "preview_info" is stamped
        // with the current selectedIndex so the page shows the right item, "action_back"
        // navigates, "layout" is ignored, and anything else is echoed to the page unchanged, even
        // a null model.
        when (deepLinkType) {
            "web_ready" -> if (bridge != null) {
                bridge!!.onWebReady()
            }

            "preview_info" ->
                if (jsonResponse is PayloadPreviewInfoRequest) {
                    jsonResponse.payload.selectedIndex = selectedIndex
                    sendToJsBridge(jsonResponse)
                }

            "action_back" -> handleBack()

            "layout" -> {
            }
            else -> sendToJsBridge(jsonResponse)
        }

    }

    override fun setupWebView(webView: WebView) {
        // Installs this fragment's client on the webView property rather than on the parameter.
        this.webView!!.webViewClient = webViewClient
    }

    private fun handleBack() {
        // Back goes through WebView history first and reaches the activity only when the history
        // is empty and AccessChecker passes.
        if (this.canGoBack()) {
            webView!!.goBack()
        } else if (AccessChecker.check(activity).pass()) {
            Objects.requireNonNull(activity).onBackPressed()
        }
    }

    private fun canGoBack(): Boolean {
        return if (webView != null) {
            webView!!.canGoBack()
        } else false
    }

    private fun sendToJsBridge(model: Model?) {
        if (bridge != null) {
            JsBridgeHelper.send(bridge, model)
        }
    }

    private fun showBusyIndicator(): BusySession {
        return baseSupport.showBusyIndicator()
    }

    /**
     * Built when the fragment is constructed and shared by every page load in this fragment's
     * WebView.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Log.b(TAG, "WebView onReceivedError: $errorCode, description: $description")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // about:blank loads are skipped, so they neither clear history nor signal readiness.
            if ("about:blank" == url) {
                return
            }

            // On the first real page after webPageLoaded is set, the history is cleared so that
            // back navigation cannot return to earlier pages.
            if (webPageLoaded && webView != null) {
                webPageLoaded = false
                webView!!.clearHistory()
            }

            if (bridge != null && !TextUtils.isEmpty(url)) {
                bridge!!.onWebReady()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A URL that handleUrl consumes is never loaded in the WebView.
            return if (handleUrl(view, url)) {
                true
            } else super.shouldOverrideUrlLoading(view, url)
        }
    }

    // Returns true when the URL is handled here instead of being loaded by the WebView.
    private fun handleUrl(view: WebView?, urlString: String?): Boolean {
        // Uri.parse throws NullPointerException on a null string, so a null URL counts as handled
        // and is blocked.
        val uri: Uri = try {
            Uri.parse(urlString)
        } catch (exception: NullPointerException) {
            return true
        }
        val deepLinkScheme = uri.scheme
        val deepLinkDomain = uri.host
        val segments = uri.pathSegments
        if (!CollectionUtils.isEmpty(segments)) {
            // When the first path segment matches the host_iap_page string, request code 1205 is
            // written into the host activity's intent extras.
            if (getString(R.string.host_iap_page) == segments[0]) {//purchase activity
                if (activity != null) {
                    val intent = activity!!.intent
                    intent?.putExtra("LIVE_PREVIEW_REQUEST_CODE_KEY", 1205)
                }
            }
        }
        if (!TextUtils.isEmpty(deepLinkScheme)) {
            if ("ymk" == deepLinkScheme) {
                // A "ymk" link with a host goes to the IAP deeplink handler. Without a host it is
                // opened as an external ACTION_VIEW, and when that start fails the method returns
                // false, so the WebView tries to load the URL itself.
                if (deepLinkDomain != null) {
                    IAPWebStoreHelper.handleDeeplink(activity, deepLinkDomain, uri, iapUtils, freeTrialPurchaseHelper)
                } else {
                    try {
                        val openLinkIntent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(openLinkIntent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Not support deeplink : " + uri.toString())
                        return false
                    }

                }
                return true
            }
        }
        return if (!TextUtils.isEmpty(deepLinkScheme)) {
            !(deepLinkScheme.equals("http", ignoreCase = true) || deepLinkScheme.equals("https", ignoreCase = true))
        } else true
    }

    /**
     * A deeplink query with guid takes priority over DlUrl, and LkGuid is passed to both paths;
     * e.g. "?guid=A&DlUrl=U&LkGuid=B" calls applyCollectionFromGuid("A", "B"). Without a deeplink
     * the arguments are read as saved state.
     */
    private fun applyDeeplinkArguments() {
        val args = arguments
        if (args != null) {
            val deeplink = args.getString("TRY_MAKEUP_COLLECTION")
            if (!TextUtils.isEmpty(deeplink)) {
                try {
                    val uri = Uri.parse(deeplink)
                    val guid = uri.getQueryParameter("guid")
                    val downloadUrl = uri.getQueryParameter("DlUrl")
                    val lookGuid = uri.getQueryParameter("LkGuid")
                    when {
                        !TextUtils.isEmpty(guid) -> applyCollectionFromGuid(guid, lookGuid)
                        !TextUtils.isEmpty(downloadUrl) -> applyCollectionFromUrl(lookGuid, downloadUrl)
                        else -> throw IllegalArgumentException("Deeplink didn't contain collection guid or download url! deeplink=" + deeplink!!)
                    }
                } catch (t: Throwable) {
                    // Catches only synchronous failures such as a missing guid and download URL,
                    // or a null LkGuid for the URL path; asynchronous failures reach each chain's
                    // own error consumer.
                    Log.e(TAG, "apply from deeplink failed", t)
                    showErrorDialog()
                }
            } else {
                restoreState(args)
            }
        }
    }

    private fun applyCollectionFromGuid(collectionGuid: String?, lookGuid: String?) {
        // Held in a var so that the finishing Action can close the same session the first Action
        // opened.
        var session: BusySession? = null
        val metaData = ItemMetaData()
        disposables.a(
                pageReady
                        .observeOn(AndroidSchedulers.mainThread())
                        .b(object : Action {
                            @Throws(Exception::class)
                            override fun run() {
                                session = baseSupport.showBusyIndicator()
                            }
                        })
                        .b(
                                NetworkCacheRequests.ListStoreItemRequest(Collections.singletonList(collectionGuid))
                                        .request()
                                        .a(
                                                object : io.reactivex.functions.Function<ListStoreItemResponse, Single<NetworkTaskResult.Result>> {
                                                    @Throws(Exception::class)
                                                    override fun apply(it: ListStoreItemResponse): Single<NetworkTaskResult.Result> {
                                                        // Only the first store item is used; an empty list
                                                        // throws here, and the chain's error consumer then
                                                        // shows the error dialog.
                                                        metaData.payload = it.storeItems[0].payload
                                                        // Stored so that onDestroy can cancel the download
                                                        // while it is running; the Action after the download
                                                        // clears it.
                                                        networkTask = IapDownloadChecker.createTask(it.storeItems[0].payload)
                                                        return networkTask!!.asSingle()
                                                    }
                                                }))

                        .observeOn(AndroidSchedulers.mainThread())
                        .b(object : Action {
                            @Throws(Exception::class)
                            override fun run() {
                                networkTask = null
                                session?.close()
                            }
                        })
                        .a(object : io.reactivex.functions.Consumer<NetworkTaskResult.Result> {
                            @Throws(Exception::class)
                            override fun accept(result: NetworkTaskResult.Result?) {
                                val metaDataBundle = Bundle()
                                metaDataBundle.putString(ITEM_GUID_KEY, lookGuid)
                                // The metadata is stored as its toString form and restoreState
                                // reads it back with Model.parse, so both paths feed state the
                                // same way.
                                metaDataBundle.putString(ITEM_METADATA_KEY, metaData.toString())
                                // Get Preview type from fragment argument
                                if (arguments != null) {
                                    metaDataBundle.putString(ITEM_SELECT_PREVIEW_TYPE_KEY, arguments?.getString(ITEM_SELECT_PREVIEW_TYPE_KEY))
                                } else {
                                    metaDataBundle.putString(ITEM_SELECT_PREVIEW_TYPE_KEY, PREVIEW_TYPE_COLLECTION)
                                }

                                restoreState(metaDataBundle)
                                if (collectionText != null && collectionText != null) {
                                    collectionText!!.text = String.format(getText(R.string.live_preview_collection_text) as String, collectionTitle, lookCount)
                                }
                                // The page is loaded only after state is restored, so the page URL
                                // load and the first effect both see the new subItems and
                                // selectedIndex.
                                loadPageUrl()
                                applyEffect(selectedIndex)
                            }
                        }, object : io.reactivex.functions.Consumer<Throwable> {
                            @Throws(Exception::class)
                            override fun accept(t: Throwable?) {
                                showErrorDialog()
                            }
                        }))
    }

    private fun applyCollectionFromUrl(lookGuid: String?, downloadUrl: String?) {
        // Both values are required because this path previews exactly one look by guid; the
        // exception is caught by applyDeeplinkArguments, which shows the error dialog.
        if (lookGuid == null || downloadUrl == null) {
            throw IllegalArgumentException()
        }

        var session: BusySession? = null
        // A high-priority load that tags the downloaded look with the MAKEUP_PREMIUM source type;
        // the handle is kept for cancellation in onDestroy.
        applyTask = LookNetworkTasks.CollectionLoadTaskBuilder
                .fromUrl(downloadUrl, lookGuid)
                .priority(NetworkTaskManager.TaskPriority.HIGH)
                .sourceType(SourceType.MAKEUP_PREMIUM)
                .build()

        disposables.a(pageReady
                .observeOn(AndroidSchedulers.mainThread())
                .b(object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        session = baseSupport.showBusyIndicator()
                    }
                }).b(applyTask!!.load(true))
                .observeOn(AndroidSchedulers.mainThread())
                .b(object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        applyTask = null
                        session?.close()
                    }
                }).a(object : io.reactivex.functions.Consumer<String> {
                    @Throws(Exception::class)
                    override fun accept(result: String?) {
                        // The URL path has no collection metadata, so it switches to single-look
                        // mode and hides the collection text instead of filling it.
                        setLookGuid(lookGuid)
                        collectionText?.visibility = View.INVISIBLE
                        loadPageUrl()
                        applyEffect(selectedIndex)
                    }
                }, object : io.reactivex.functions.Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable?) {
                        showErrorDialog()
                    }
                }))
    }

    /**
     * Metadata replaces the title and subItems only when it parses and has sub-items; otherwise
     * the earlier values stay. The lookup matches skuGUID for SKU entries and guid for others, and
     * the SKU apiType comparison is case-sensitive while the makeup-item one ignores case.
     */
    private fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            itemGuid = bundle.getString(ITEM_GUID_KEY)
            val itemMetaDataString = bundle.getString(ITEM_METADATA_KEY)
            previewType = bundle.getString(ITEM_SELECT_PREVIEW_TYPE_KEY)
            itemMetaData = Model.parse(ItemMetaData::class.java, itemMetaDataString)
            if (itemMetaData != null && !CollectionUtils.isEmpty(itemMetaData!!.payload.subItems)) {
                collectionTitle = itemMetaData!!.payload.title
                subItems = itemMetaData!!.payload.subItems
            }

            // Example: subItems [look g1, SKU s2] with itemGuid "s2" selects the SKU entry, so
            // selectedIndex becomes 1.
            val selectedItem = subItems.firstOrNull { info ->
                if (SKU.value().equals(info.apiType)) {
                    info.skuGUID.equals(itemGuid)
                } else {
                    info.guid.equals(itemGuid)
                }
            }

            lookCount = subItems.filter { info -> MAKEUP_ITEM.value().equals(
                    info.apiType,
                    true
            ) && MakeupMode.LOOKS == MakeupMode.fromType(info.type) }.count()

            // indexOf(null) yields -1 when nothing matched, since the list holds no nulls.
            selectedIndex = subItems.indexOf(selectedItem)
            // Set even when no metadata parsed, so a later resume still loads the page.
            pageLoaded = true
        }
    }

    /**
     * Single-look mode: exactly one look, at index 0, applied from itemGuid whatever the position.
     */
    private fun setLookGuid(guid: String?) {
        itemGuid = guid
        previewType = PREVIEW_TYPE_LOOK
        lookCount = 1
        selectedIndex = 0
        pageLoaded = true
    }

    fun setLivePreviewCameraCtrl(cameraCtrl: LivePreviewCameraCtrl) {
        livePreviewCameraCtrl = cameraCtrl
    }

    /**
     * LEFT moves to the next item and RIGHT to the previous one, wrapping at both ends. With 3
     * items, index 2 plus LEFT gives 3, which wraps to 0; index 0 plus RIGHT gives -1, which wraps
     * to 2. Other directions keep the index but still resend it and re-apply.
     */
    fun onFling(direction: Direction) {
        var newIndex = selectedIndex
        if (direction == Direction.LEFT) {
            newIndex++
        } else if (direction == Direction.RIGHT) {
            newIndex--
        }

        if (newIndex < 0) {
            selectedIndex = subItems.size - 1
        } else if (newIndex >= subItems.size) {
            selectedIndex = 0
        } else {
            selectedIndex = newIndex
        }

        sendPreviewInfo(selectedIndex)
        applyEffect(selectedIndex)
    }

    /**
     * Tells the page the new position through a "nf.preview.info.update" event so that its
     * selection follows the camera.
     */
    private fun sendPreviewInfo(selectedPosition: Int) {
        Log.b(TAG, "updatePreviewInfo selectedIndex: $selectedPosition")
        val request = BCEventAppRequest()
        request.eid = "nf.preview.info.update"
        request.payload = PayloadPreviewInfo(selectedPosition)
        JsBridgeHelper.send(bridge, request)
    }

    fun reapplyEffect() {
        applyEffect(selectedIndex)
    }

    /**
     * Look mode applies itemGuid directly. Otherwise the position must be inside subItems; an
     * entry whose type is "Look" (case-insensitive) is applied by guid, and any other entry as an
     * SKU.
     */
    private fun applyEffect(position: Int) {
        Log.b(TAG, "applyEffect index: $position")
        if (PREVIEW_TYPE_LOOK.equals(previewType, ignoreCase = true)) {
            applyLook(itemGuid)
        } else if (!CollectionUtils.isEmpty(subItems) && position >= 0 && position < subItems.size) {
            val subItemInfo = subItems[position]
            if (PREVIEW_TYPE_LOOK.equals(subItemInfo.type, ignoreCase = true)) {
                applyLook(subItemInfo.guid)
            } else {
                applySku(subItemInfo.skuGUID, subItemInfo.skuItemGUID)
            }
        }
    }

    /* Look section */
    private fun applyLook(itemGuid: String?) {
        // The indicator closes when the look query Single ends, which is before the download and
        // apply futures below it complete.
        val session = showBusyIndicator()
        // The look query future is waited on and observed on the IO scheduler, so the consumer
        // below runs off the main thread.
        val lookSingle = Single.fromFuture(PanelDataCenter.queryLook(itemGuid)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

        disposables.a(lookSingle.doFinally(session::close)
                .a(object : io.reactivex.functions.Consumer<YMKPrimitiveData.Look> {
                    @Throws(Exception::class)
                    override fun accept(look: YMKPrimitiveData.Look?) {
                        // Chain: download any missing look components, decode the look with the
                        // camera's ApplyEffectCtrl, apply that configuration, then show the look
                        // name. A failure at any stage is only logged.
                        FutureObserver.from(LookNetworkTasks.checkLookAndDownloadMissingComponent(look)).transformAsync(object : AsyncFunction<YMKPrimitiveData.Look, ApplyEffectCtrl.ApplyResult> {
                            override fun apply(downloadedLook: YMKPrimitiveData.Look?): ListenableFuture<ApplyEffectCtrl.ApplyResult> {
                                return LookEffectPanel.decodeLook(livePreviewCameraCtrl.effectHelper().getApplyEffectCtrl(), look)
                            }
                        }).transformAsync(object : AsyncFunction<ApplyEffectCtrl.ApplyResult, ApplyEffectCtrl.ApplyResult> {
                            override fun apply(input: ApplyEffectCtrl.ApplyResult?): ListenableFuture<ApplyEffectCtrl.ApplyResult> {
                                val helper = livePreviewCameraCtrl.effectHelper()
                                // input!! throws on a null decode result, and the failure then
                                // reaches onFailure as a logged error.
                                return FutureObserver.from(helper.applyConfiguration(input!!))
                            }
                        }).addCallback(object : FutureCallback<ApplyEffectCtrl.ApplyResult> {
                            override fun onSuccess(result: ApplyEffectCtrl.ApplyResult?) {
                                if (result != null) {
                                    livePreviewCameraCtrl.showLookName(PanelDataCenter.lookName(result.lookGuid()))
                                }
                            }

                            override fun onFailure(t: Throwable) {
                                Log.e(TAG, "apply look failed", t)
                            }
                        })
                    }
                }, RxSchedulers.ERROR_CONSUMER))
    }

    /* Sku section */
    private fun applySku(skuGuid: String?, itemGuid: String?) {
        Single.fromCallable(Callable<Boolean> { false })
    }

    private fun showErrorDialog() {
        // The dialog is shown only while both the fragment and the activity pass ActivityUtils'
        // checks; OK ends the activity with RESULT_OK.
        if (ActivityUtils.allOf(ActivityUtils.forFragment(this), ActivityUtils.forActivity(activity)).pass()) {
            AlertDialog.Builder(activity!!)
                    .defaultStyle()
                    .setMessage(R.string.more_error)
                    .setPositiveButton(R.string.dialog_Ok) { _, _ ->
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                    .show()
        }
    }

    private fun showPurchaseSuccessDialog() {
        // Uses the same guard and OK behaviour as showErrorDialog, with the purchase-success
        // message.
        if (ActivityUtils.allOf(ActivityUtils.forFragment(this), ActivityUtils.forActivity(activity)).pass()) {
            AlertDialog.Builder(activity!!)
                    .defaultStyle()
                    .setMessage(R.string.purchased_successfully)
                    .setPositiveButton(R.string.dialog_Ok) { _, _ ->
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                    .show()
        }
    }

    /**
     * Only actionPurchase decides whether the success dialog appears; the success flag is not
     * read.
     */
    fun onPurchaseResult(success: Boolean, actionPurchase: Boolean) {
        if (actionPurchase) {
            showPurchaseSuccessDialog()
        }
    }

}
