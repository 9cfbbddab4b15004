/*
 * Fragment that lists similar looks, loads the one the user taps and applies it to the edited
 * photo. Showing a list makes a new AiBaTryLookEditAdapter whose look-item taps call
 * selectPattern. Selecting updates the list, title and preview, then asks the adapter to load the
 * look and, on success, to apply it. When loading fails while offline, the selection goes back to
 * the look recorded in AibaCache and a dialog is shown.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.text.TextUtils
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AibaCache
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase
import com.pf.common.glide.module.GlideImageLoader
import com.pf.common.utility.Log
import java.lang.ref.WeakReference
import w.dialogs.AlertDialog

/**
 * <code>AiBaTryLookFragment</code> is the fragment which included the UI logic for AiBa try on looks
 */
class AiBaTryLookFragment : AiBaTryLookBaseFragment() {

    override fun showSimilarLooks(similarLooks : List<AiBaTryLookAdapter.LookItem>) {
        // Without an attached activity the list is left unchanged.
        if (activity != null) {
            mAdapter = AiBaTryLookEditAdapter(activity!!, similarLooks)
            mAdapter.setOnTriggerListener(AiBaTryLookAdapter.ViewType.LOOK.ordinal, object : ItemHolderBase.DeleteListener {
                override fun onTrigger(sender : ItemHolderBase.BaseViewHolder) : Boolean {
                    val adapterCurrentPosition = mAdapter.selectedPosition
                    // Tapping the item that is already selected does not reload or reapply it.
                    if (adapterCurrentPosition != sender.itemPosition) {
                        selectPattern(sender.itemPosition)
                    }
                    // The tap is always reported as handled.
                    return true
                }
            })
            mRecyclerView.adapter = mAdapter
        }
    }

    /**
     * Can be reached by a tap or directly. It stops after selectItem if the adapter reports no
     * selected item.
     */
    override fun selectPattern(position: Int) {
        // select the look at the given position
        mAdapter.selectItem(position)
        // get current look for ui reference
        val item = mAdapter.selectedItem ?: return

        // scroll to the selected item
        ItemScroller.scrollTo(mRecyclerView, position)

        // set the new title for look
        setLookTitle(item.lookId)

        // The subscription is kept by baseSupport, and the progress listener holds the list only
        // weakly.
        baseSupport.addDisposable((mAdapter as AiBaTryLookEditAdapter).loadLook(
                activity!!,
                item.lookId,
                item.zipUrl,
                mAdapter.RecyclerViewProgressListener(WeakReference(mRecyclerView), item.lookId)
        ).subscribe({ lookId: String? ->
            if (!TextUtils.isEmpty(lookId)) {
                // The preview image is only swapped when loading yields a non-empty id; an empty
                // or null id changes nothing.
                GlideImageLoader.with(activity!!).load(item.imageUrl)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(lookImageView)
                Log.b("AiBaTryLookFragment", "use look with lookId: " + lookId)
                (mAdapter as AiBaTryLookEditAdapter).applyLook(activity!!, lookId!!)
            }
        }, { e: Throwable ->
            Log.e("AiBaTryLookFragment", "use look error: ", e)
            // With a network connection the error is only logged and the new selection stays.
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                // go back to the look that is currently applied
                val appliedPosition = mAdapter.indexOfLook(AibaCache.getLookId())
                // Moves the highlight back without calling selectPattern, so nothing is reloaded
                // or reapplied.
                mAdapter.selectItem(appliedPosition)
                AlertDialog.Builder(activity!!).useDefaultStyle().setMessage(R.string.network_not_available)
                        .setPositiveButton(R.string.dialog_Ok) { dialog, _ -> dialog.dismiss() }.show()
            }
        }))
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
