/*
 * Shows a story's episodes in a three-column grid and reports which one the user picked. The story
 * arrives through the fragment arguments in readArguments and feeds setupRecyclerView, which
 * bindListeners runs. The arguments must therefore be read before listeners are bound, or no grid
 * is built. Tapping an episode passes its position to the host's listener and then pops this
 * fragment off the back stack, the same path the close icon takes.
 */
package com.torvedor.enterprise.android.tbc.others

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.toolbar.adapters.EpisodeListAdapter
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.toolbar.views.GridSpacingDecoration
import com.tbcstory.app.android.R

class OthersListFragment : BaseFragment() {

    companion object

    private lateinit var rvOthers: RecyclerView
    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: TextView

    private var adapter: EpisodeListAdapter? = null
    private var storyInfo: StoryInfo? = null

    /**
     * Set by the host; when null, tapping an episode still closes the screen but reports nothing.
     */
    var listener: OnOthersSelectedListener? = null

    override fun getLayoutResId() = R.layout.fragment_toolbar_others_list

    override fun bindViews(rootView: View) {
        rvOthers = rootView.findViewById(R.id.rvOthers)
        ivClose = rootView.findViewById(R.id.ivClose)
        tvTitle = rootView.findViewById(R.id.tvTitle)
    }

    override fun bindListeners() {
        setupRecyclerView()
        ivClose.setOnClickListener{ notifyClose() }
    }

    override fun readArguments() {
        // The non-null cast expects a StoryInfo under the story key; missing arguments or a
        // missing entry make the cast fail instead of leaving storyInfo null.
        storyInfo = arguments?.getSerializable(BundleKeys.bundleFactory.getStoryKey()) as StoryInfo
    }

    private fun setupRecyclerView() {
        // With no story, neither the adapter nor the spacing decoration is set up and the grid
        // stays empty.
        storyInfo?.let { safeStoryInfo ->
            if (adapter == null) {
                adapter = EpisodeListAdapter()
            }
            adapter?.apply {
                setStoryInfo(safeStoryInfo)
                setListener(object : EpisodeListAdapter.OnEpisodeClickListener {
                    override fun onEpisodeClick(position: Int) {
                        this@OthersListFragment.listener?.onOthersSelected(position)
                        notifyClose()
                    }
                })
                // Three columns, matching the span count given to the decoration below; change
                // both together.
                rvOthers.layoutManager = GridLayoutManager(context, 3)
                // Adapter is attached after the layout pass
                rvOthers.post { rvOthers.adapter = this }
            }

            val decoration = GridSpacingDecoration()
            decoration.setBottomSpacing(
                    resources.getDimensionPixelOffset(R.dimen.general_padding_10dp))
            decoration.setSpacing(
                    resources.getDimensionPixelOffset(R.dimen.general_padding_10dp))
            decoration.setSpanCount(3)
            rvOthers.addItemDecoration(decoration)
        }
    }

    override fun getTitle(): String {
        // Falls back to an empty title when the screen-name map has no entry for the key.
        return AppConfig.getScreenNames()[ConfigKeys.getOthersTitleKey()] ?: ""
    }

    /**
     * The host adds this fragment on its back stack, so closing pops it.
     */
    private fun notifyClose() {
        fragmentManager?.popBackStack()
    }

    interface OnOthersSelectedListener {
        fun onOthersSelected(position: Int)
    }

}
