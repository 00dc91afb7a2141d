/*
 * Shows a loading screen for one chat episode, with the story name, the episode title and a cover
 * background, and a close control that tears the screen down. newInstance packs the story, the
 * episode index and an optional cover bitmap into the arguments, and onContentReady reads them
 * back before binding any view. dismissLoading is the single teardown path: it reports the episode
 * index to the registered listener, cancels the SceneMediaManager tasks and removes this fragment,
 * so a listener must be set before then to be told.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.cache.SceneMediaManager
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logReadingDownloadQuit
import com.tbcstory.app.android.R

class ChatLoadingFragment : BaseFragment() {

    private lateinit var tvStoryName: TBCTextView
    private lateinit var tvEpisodeName: TBCTextView
    private lateinit var ivBackground: ImageView
    private lateinit var llClose: LinearLayout
    private var storyInfo: StoryInfo? = null
    /**
     * Index into storyInfo.displayStoryEpisode, used for the title, the remote cover and the value
     * passed to dismissListener.
     */
    private var episodeIndex: Int = 0
    private var bitmap: Bitmap? = null
    /**
     * Gets the episode index when loading is dismissed; while null, nobody is notified.
     */
    private var dismissListener: ((Int) -> Unit)? = null

    override fun getScreenName(): String {
        // Falls back to an empty string when the config has no entry under the chat loading key.
        return AppConfig.getScreenNames()[ConfigKeys.getChatLoadingScreenKey()] as String? ?: ""
    }

    /**
     * Only one listener is kept: a later call replaces it and null clears it.
     */
    fun addLoadingIndicatorListener(listener:((Int) -> Unit)?) {
        dismissListener = listener
    }

    companion object {
        @JvmStatic
        fun newInstance(storyInfo: StoryInfo, episodeIndex: Int, bitmap: Bitmap?): ChatLoadingFragment {
            val fragment = ChatLoadingFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(BundleKeys.getStoryKey(), storyInfo)
                putInt(BundleKeys.getEpisodeIndexKey(), episodeIndex)
                putParcelable(BundleKeys.getEpisodeCoverBitmapKey(), bitmap)
            }
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_chat_loading
    }

    override fun onContentInflated(rootView: View) {
        tvStoryName = rootView.findViewById(R.id.tvStoryName)
        tvEpisodeName = rootView.findViewById(R.id.tvEpisodeName)
        ivBackground = rootView.findViewById(R.id.ivBackground)
        llClose = rootView.findViewById(R.id.llClose)
    }

    /**
     * With no arguments, storyInfo stays null and episodeIndex stays 0.
     */
    override fun readArguments() {
        arguments?.let {
            storyInfo = it.getSerializable(BundleKeys.getStoryKey()) as StoryInfo
            episodeIndex = it.getInt(BundleKeys.getEpisodeIndexKey(), 0)
            bitmap = it.getParcelable(BundleKeys.getEpisodeCoverBitmapKey())
        }
    }

    override fun onContentReady() {
        // Arguments must be read first because all three bind steps read storyInfo, episodeIndex
        // and bitmap.
        readArguments()
        bindStoryName()
        bindEpisodeTitle()
        loadBackground()

        // Logs the quit, dismisses through the listener and removal path, then asks the host
        // activity to go back.
        llClose.setOnClickListener {
            analytics?.let {
                logReadingDownloadQuit(it, "")
            }
            dismissLoading()
            hostActivity?.onBackPressed()
        }
    }

    private fun bindStoryName() {
        tvStoryName.text = storyInfo?.storyName
    }

    private fun bindEpisodeTitle() {
        tvEpisodeName.text = storyInfo?.displayStoryEpisode?.get(episodeIndex)?.title
    }

    private fun loadBackground() {
        // A bitmap passed to newInstance is shown directly; only without one is the episode image
        // fetched through Glide.
        if (bitmap == null) {
            // Skipped while the fragment has no context, leaving the background empty.
            context?.let {
                val imageUrl =
                    storyInfo?.displayStoryEpisode?.get(episodeIndex)?.image
                        ?.getExpectedURL(it, true)
                Glide.with(this)
                    .load(imageUrl)
                    .centerCrop()
                    .into(ivBackground)
            }
        }
        else {
            Logger.create("ASd").debug("BITMAP IS NOT NULL!!!!!!!!!!!")
            ivBackground.setImageBitmap(bitmap)
        }
    }

    /**
     * Dismisses loading as a side effect on every call, then reports false.
     */
    override fun isEnabled(): Boolean {
        dismissLoading()
        return false
    }

    override fun dismissLoading() {
        // The listener runs before media tasks are cancelled and the fragment is removed.
        dismissListener?.invoke(episodeIndex)
        SceneMediaManager.instance.cancelAllTasks()
        // Removes this fragment from the fragment manager that holds it
        fragmentManager?.beginTransaction()
            ?.remove(this@ChatLoadingFragment)
            ?.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
