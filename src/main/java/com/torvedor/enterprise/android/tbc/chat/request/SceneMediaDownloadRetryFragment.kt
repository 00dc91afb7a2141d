/*
 * Shows a retry screen for a scene's media download over the story's background image, with a
 * close control and a retry button. The host sets the retry listener and close callback on the
 * instance; newInstance stores the story and scene index in arguments, which onContentReady
 * restores before wiring the views. Closing, through the close control or through isEnabled, runs
 * the callback with the scene index, cancels all SceneMediaManager tasks and removes the fragment.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.SceneMediaManager
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logReadingDownloadQuit
import com.tbcstory.app.android.R

class SceneMediaDownloadRetryFragment : BaseFragment() {

    private var storyInfo: StoryInfo? = null
    /**
     * Stays 0 when no arguments are present or the key is missing.
     */
    private var sceneIndex: Int = 0

    private var retryListener: SceneDownloadRetryView.OnRetryBtnClickListener? = null
    /**
     * Called with sceneIndex when the screen closes, not when retry is pressed.
     */
    private var onRetryCallback: ((Int) -> Unit)? = null

    override fun getScreenName(): String = AppConfig.getScreenNames()[ConfigKeys.getSceneMediaDownloadRetryKey()] as String? ?: ""

    /**
     * Must be set before onContentReady, because the listener is handed to the retry view only
     * there.
     */
    fun setRetryListener(listener: SceneDownloadRetryView.OnRetryBtnClickListener?) {
        retryListener = listener
    }

    fun addLoadingIndicatorListener(callback: ((Int) -> Unit)?) {
        onRetryCallback = callback
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_scene_media_download_retry
    }

    override fun onContentInflated(rootView: View) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onContentReady() {
        readArguments()

        loadBackground()

        // Logs the quit, closes with the callback, then asks the host activity to go back.
        view!!.findViewById<LinearLayout>(R.id.llClose).setOnClickListener {
            analytics?.let { logReadingDownloadQuit(it, "") }
            closeWithCallback()
            hostActivity?.onBackPressed()
        }

        view!!.findViewById<SceneDownloadRetryView>(R.id.vRetryView).setOnRetryBtnClickListener(retryListener)
    }

    override fun readArguments() {
        // With no arguments, storyInfo stays null and the background loads with a null URL.
        arguments?.let {
            storyInfo = it.getSerializable(BundleKeys.getStoryKey()) as StoryInfo
            sceneIndex = it.getInt(BundleKeys.getEpisodeIndexKey(), 0)
        }
    }

    private fun loadBackground() {
        val context = context ?: return
        // A missing image still goes through the loader with a null URL.
        val url = storyInfo?.image?.getExpectedURL(context)
        Glide.with(this).load(url).asBitmap().into(view!!.findViewById<ImageView>(R.id.ivBackground))
    }

    /**
     * Each call closes the screen and reports false.
     */
    override fun isEnabled(): Boolean {
        closeWithCallback()
        return false
    }

    private fun closeWithCallback() {
        // The callback runs before tasks are cancelled and before removal is committed.
        onRetryCallback?.let { it(sceneIndex) }
        SceneMediaManager.instance.cancelAllTasks()
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    companion object Factory {

        /**
         * Uses the same bundle keys that readArguments reads.
         */
        fun newInstance(storyInfo: StoryInfo, sceneIndex: Int): SceneMediaDownloadRetryFragment {
            return SceneMediaDownloadRetryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.getStoryKey(), storyInfo)
                    putInt(BundleKeys.getEpisodeIndexKey(), sceneIndex)
                }
            }
        }
    }
}
