/*
 * Passes accept, reject and cancel events on to a stored RedirectCallback. Before each forward it
 * dismisses any progress dialog and resets TaskProgressHelper, and after it drops the callback.
 * onRequestResult sets a pending flag from a request code, and resumePendingRedirect later uses up
 * that flag by going through onCancel. openPolicyLink opens an http(s) URL in a web page titled as
 * privacy or terms.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility

import android.app.Activity
import android.text.TextUtils
import com.cyberlink.beautycircle.Intents
import com.cyberlink.beautycircle.utility.AccountManager
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.TaskProgressHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog
import com.pf.common.utility.Log
import com.pf.common.utility.ResUtils

open class RedirectHandler : RedirectCallback {
    private var callback: RedirectCallback? = null
    private var progressDialog: ProgressDialog? = null
    private var pendingRedirect = false

    private var cancelable = true

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    // A redirect is kept pending only for request code 48256 with an account token present
    fun onRequestResult(reqCode: Int) {
        if (reqCode == 48256 && !TextUtils.isEmpty(AccountManager.getAccountToken())) {
            pendingRedirect = true
        } else {
            // Any other result clears a flag that an earlier call had set.
            pendingRedirect = false
        }
    }

    fun resumePendingRedirect() {
        if (pendingRedirect) {
            // The flag is cleared before onCancel, so a second resume does nothing.
            pendingRedirect = false
            onCancel()
        }
    }

    private fun dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        // Runs even when no dialog is showing.
        TaskProgressHelper.instance.reset()
    }

    override fun onAccept() {
        dismissProgressDialog()
        callback?.onAccept()
        // Nulling the callback means it receives at most one of the three events.
        callback = null
    }

    override fun onReject() {
        dismissProgressDialog()
        callback?.onReject()
        callback = null
    }

    override fun onCancel() {
        dismissProgressDialog()
        callback?.onCancel()
        callback = null
    }

    fun openPolicyLink(activity: Activity, url: String) {
        // A URL starting with "https" also starts with "http", so any such URL is opened and
        // anything else is only logged.
        if (!(url.startsWith("http") || url.startsWith("https"))) {
            Log.error("Redirect url error: $url")
        } else {
            // "privacy" may appear anywhere in the URL, e.g. a path ending in "privacy-policy"
            // takes the privacy title. Any other URL gets the terms title.
            val title = if (url.contains("privacy")) {
                ResUtils.getString(R.string.bc_user_profile_privacy)
            } else {
                ResUtils.getString(R.string.bc_user_profile_terms)
            }
            Intents.openWebPage(
                activity,
                url,
                0,
                0L,
                title,
                false
            )
        }
    }
}
