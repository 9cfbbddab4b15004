/*
 * Runs the AiBA try-look variant of the editor, showing a look fragment over a disabled viewer
 * instead of the normal editing panels. Views are set up with the try-look id taken from the
 * launching intent and handed to the fragment as arguments. The fragment is only attached later,
 * when the base class calls the try-look consumer, which also switches the makeup mode to LOOKS.
 * Back and save act only once the fragment reports ready: back finishes editing, and save loads
 * the cached look bitmap and opens the share web page. The save subscription is kept so onDestroy
 * can dispose it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AibaCache
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.AiBaTryLookFragment
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.UserSession
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.BlushPanel
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import com.pf.ymk.model.MakeupMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import w.dialogs.AlertDialog

/**
 * EditViewActivity used for try looks feature of AiBA
 */
class AiBaEditViewActivity : EditViewActivity() {
    private lateinit var backButton: View
    private lateinit var saveButton: View
    private lateinit var aiBaTryLookFragment: AiBaTryLookFragment
    /**
     * Holds the latest save subscription; each save tap overwrites it, so only the most recent one
     * is disposed in onDestroy.
     */
    private var saveDisposable: Disposable? = null

    override fun onInitialized() {}

    override fun onFinalized() {}

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a late bitmap result or error from starting an
        // activity or showing a dialog for this destroyed activity.
        saveDisposable?.dispose()
        super.onDestroy()
    }

    override fun setupContentView() {
        this.setContentView(R.layout.activity_edit_view_ai_ba)
    }

    override fun initImageViewer() {
        val options = ImageViewer.ViewerOptions()
        options.fitOption = ImageViewer.FitOption.TOUCH_FROM_OUTSIDE
        this.blushPanel = BlushPanel(this, options)
    }

    override fun initViews() {
        // Mode stays UNDEFINED until the try-look consumer attaches the fragment and sets LOOKS.
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, true)
        // The non-null assertions make a layout lacking either id fail here, before any listener
        // is attached.
        backButton = findViewById<View>(R.id.backButton)!!
        saveButton = findViewById<View>(R.id.saveButton)!!
        aiBaTryLookFragment = AiBaTryLookFragment()

        // set tryLook id to fragment
        val tryLookId = intent.getStringExtra("AI_BA_TRY_LOOK_ID")
        val bundle = Bundle()
        // A missing or empty extra leaves the bundle empty, so the fragment still gets arguments,
        // just without a try-look id.
        if (!TextUtils.isEmpty(tryLookId)) {
            bundle.putString("AI_BA_TRY_LOOK_ID", tryLookId)
        }
        aiBaTryLookFragment.arguments = bundle

        setupButtonListeners()
        disableViewer()
    }

    override fun disableViewer() {
        val viewer = getPanZoomViewer()
        viewer?.isEnabled = false
    }

    override fun getTryLookConsumer(): Consumer<Any> {
        return Consumer {
            // Both ready conditions are closed before the fragment replaces the container content.
            getReadyConditions().viewerReady.close()
            getReadyConditions().imageReady.close()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.aiBaTryLookFragment, aiBaTryLookFragment)
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // instead of throwing IllegalStateException, at the cost of the change possibly being
            // lost if the activity is recreated.
            transaction.commitAllowingStateLoss()
            StatusManager.getInstance().setMakeupMode(MakeupMode.LOOKS, true)

        }
    }

    override fun getImageUrl(): Any {
        // The !! makes a launch without an "imageURL" extra throw a NullPointerException here.
        return intent.getStringExtra("imageURL")!!
    }

    override fun onConfirm() {
        // Taps that arrive before the fragment is ready are dropped silently, with no retry.
        if (!isTryLookReady()) {
            return
        }

        finishEditing()
    }

    private fun isTryLookReady(): Boolean {
        return aiBaTryLookFragment.isReady()
    }


    private fun setupButtonListeners() {
        // Back confirms the edit rather than simply finishing, and only when the access check
        // passes.
        backButton.setOnClickListener(getClickGuard().wrap(View.OnClickListener {
            if (AccessChecker.check(this@AiBaEditViewActivity).pass()) {
                onConfirm()
            }
        }))
        saveButton.setOnClickListener(getClickGuard().wrap(View.OnClickListener {
            if (!isTryLookReady()) {
                return@OnClickListener
            }

            val lookId = AibaCache.getLookId()
            // The result is delivered on the main thread because both callbacks start an activity
            // or show a dialog.
            saveDisposable = AibaCache.loadBitmap(this@AiBaEditViewActivity, lookId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { bitmap: Bitmap ->
                                EventUnit.storeCurrentCollage()
                                val intent = Intent(this@AiBaEditViewActivity, SharePageWebViewActivity::class.java)
                                        .putExtra("HideTopBar", true)
                                        .putExtra("RedirectUrl", UserSession.getRedirectUrl())
                                        .putExtra("EVENT_PREFIX", "cosmetic")
                                this@AiBaEditViewActivity.startActivity(intent)
                            },
                            { e1: Throwable? ->
                                Log.e("AiBaEditViewActivity", "save image error$e1")
                                // A dialog appears only when the network is unavailable; any other
                                // load failure is only logged and the user sees nothing.
                                if (!YMKNetworkAPI.isNetworkAvailable()) {
                                    // has network error
                                    AlertDialog.Builder(this@AiBaEditViewActivity)
                                            .useDefaultStyle()
                                            .setMessage(R.string.network_not_available)
                                            .setPositiveButton(R.string.dialog_Ok, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                                            .show()
                                }
                            })
        }))
    }

    companion object
}
