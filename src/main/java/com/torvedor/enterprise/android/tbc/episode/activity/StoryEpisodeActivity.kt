/*
 * Hosts a story's episode list: it reads the story as a JSON string from the launch intent, plus
 * optional deep-link data, and places a list fragment in the container. onCreate binds the views
 * first, then handles the intent, because loadEpisodeFragment uses the bound ad view. When the
 * fragment reports a loaded story through the SceneStoryCallback, the activity stores a copy as
 * its RESULT_OK result for the caller.
 */
package com.torvedor.enterprise.android.tbc.episode.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.createGson
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.fromJsonClass
import com.torvedor.enterprise.android.tbc.common.utils.ui.display.DisplayHelper
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment
import com.torvedor.enterprise.android.tbc.episode.request.StoryEpisodeListFragment
import com.torvedor.enterprise.android.tbc.mainlanding.sort.SortOrderResolver
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

class StoryEpisodeActivity : BaseActivity(), EpisodeBaseFragment.SceneStoryCallback {

    private lateinit var fragmentContainer: View
    private lateinit var adView: AdView

    override fun getScreenName(): String =
            AppConfig.getScreenNames()[ConfigKeys.getStoryEpisodeScreenNameKey()] as String?
                ?: ""

    override fun getLayoutResId(): Int = R.layout.activity_story_episode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        handleIntent()
    }

    /**
     * setResult runs on every callback, so the most recent story passed in is the one returned
     * when the activity finishes.
     */
    override fun onStoryLoaded(updatedStoryInfo: StoryInfo) {
        val intent = Intent()
        intent.putExtra(BundleKeys.getStoryKey(), updatedStoryInfo.copy())
        setResult(Activity.RESULT_OK, intent)
    }

    private fun initViews() {
        fragmentContainer = findViewById(R.id.flContainer)
        adView = findViewById(R.id.adView)
    }

    /**
     * The ad is requested and then its view is set to GONE, so it takes no layout space here.
     */
    private fun loadEpisodeFragment(storyInfo: StoryInfo, deepLinkData: DeepLinkData?) {
        DisplayHelper.Companion.hideSystemUi(this)
        adView.loadAd(AdRequest.Builder().build())
        adView.visibility = View.GONE

        // replace swaps out any fragment already in flContainer rather than stacking a second one
        // on top.
        supportFragmentManager.beginTransaction()
                .replace(R.id.flContainer, StoryEpisodeListFragment.newInstance(storyInfo,
                        deepLinkData,
                        SortOrderResolver.INSTANCE.resolveSortOrder(this, storyInfo)))
                .commit()
    }

    private fun handleIntent() {
        // If the intent has no extras, neither branch runs: the activity stays open with no
        // fragment and does not finish.
        val extras = intent?.extras
        if (extras != null) {
            // A story that fails to parse yields null, which finishes the activity at once.
            val storyInfo = fromJsonClass(createGson(), extras.getString(BundleKeys.getStoryKey()), StoryInfo::class.java)
            // The safe cast leaves deepLinkData null when the extra is missing or holds a
            // different type.
            val deepLinkData = extras.getSerializable(BundleKeys.getDeepLinkInfoKey()) as? DeepLinkData
            if (storyInfo != null) {
                loadEpisodeFragment(storyInfo, deepLinkData)
            } else {
                finish()
            }
        }
    }
}
