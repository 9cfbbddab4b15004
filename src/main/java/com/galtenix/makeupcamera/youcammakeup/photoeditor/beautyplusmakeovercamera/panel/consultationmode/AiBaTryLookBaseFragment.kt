package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AibaCache

/**
 * The AI beauty adviser's looks for the photo (AibaCache's answer), listed with their match; the
 * one the screen was opened for (argument AI_BA_TRY_LOOK_ID, else the first) is put on at once.
 * Subclasses make the list's adapter and put a look on.
 */
abstract class AiBaTryLookBaseFragment : Fragment() {
    protected lateinit var mAdapter: AiBaTryLookAdapter
    protected lateinit var mRecyclerView: RecyclerView
    protected lateinit var lookImageView: ImageView
    protected lateinit var baseSupport: BaseFragmentActivity.Support
    private lateinit var lookTitle: TextView

    abstract fun showSimilarLooks(similarLooks: List<AiBaTryLookAdapter.LookItem>)

    abstract fun selectPattern(position: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ai_ba_try_look, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = activity!!
        baseSupport = if (host is BaseFragmentActivity) host.support else BaseFragmentActivity.Support(host)
        mRecyclerView = view.findViewById<RecyclerView>(R.id.aiBaTryLookList)!!
        mRecyclerView.layoutManager = LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false)
        lookImageView = view.findViewById<ImageView>(R.id.aiBaTryLookImage)!!
        lookTitle = view.findViewById<TextView>(R.id.aiBaTryLookTitle)!!

        val looks = AibaCache.getResponse().looks.map {
            AiBaTryLookAdapter.LookItem(it.id.toString(), it.thumbnail, it.percent, it.downloadUrl)
        }
        showSimilarLooks(looks)
        if (looks.isNotEmpty()) {
            val tryLookId = arguments?.getString("AI_BA_TRY_LOOK_ID")
            selectPattern(Math.max(0, looks.indexOfFirst { it.lookId == tryLookId }))
        }
    }

    // The adviser's name of the look, after its prefix.
    protected fun setLookTitle(lookId: String) {
        val look = AibaCache.getResponse().looks.firstOrNull { it.id.toString() == lookId }
        lookTitle.text = if (look != null) AibaCache.getResponse().prefix + look.name else ""
    }

    // Ready to leave or save once a look of the list is on the photo.
    fun isReady(): Boolean {
        return ::mAdapter.isInitialized && !TextUtils.isEmpty(AibaCache.getLookId())
    }
}
