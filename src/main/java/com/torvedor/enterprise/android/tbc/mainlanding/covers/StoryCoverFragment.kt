package com.torvedor.enterprise.android.tbc.mainlanding.covers

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.InterstitialAdManager
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity
import com.torvedor.enterprise.android.tbc.comment.view.CommentViewCountView
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logBrowserOpen
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logCustomEventHighlightCover
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logHighlightSelect
import com.tbcstory.app.android.R

/**
 * Shows one landing highlight, either a story or a promotion, and routes taps to the story screen,
 * a deep link or the in-app browser.
 */
class StoryCoverFragment : StoryBaseFragment() {

    private lateinit var storyDetailsContainer: View
    private lateinit var coverImage: ImageView
    private lateinit var storyNameView: TextView
    private lateinit var authorNameView: TextView
    private lateinit var commentViewCount: CommentViewCountView

    var deepLinkListener: DeepLinkListener? = null
    private var sealedItem: LandingInfo.LandingInfoSealedItem? = null
    private var sectionIndex: Int = 0
    private var itemIndex: Int? = null

    private val appInitializer = InterstitialAdManager

    companion object Factory {
        fun newInstance(
                landingInfo: LandingInfo.LandingInfoSealedItem,
                sectionIndex: Int,
                itemIndex: Int
        ): StoryCoverFragment {
            return StoryCoverFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.getLandingInfoKey(), landingInfo)
                    // sectionIndex travels under the indicator-container-height key, and
                    // readArguments reads it back from that same key, so the two must change
                    // together.
                    putInt(BundleKeys.getIndicatorContainerHeightKey(), sectionIndex)
                    putInt(BundleKeys.getHighlightPageNumberKey(), itemIndex)
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_story_cover
    }

    override fun onContentInflated(rootView: View) {
        with(rootView) {
            storyDetailsContainer = findViewById(R.id.llStoryDetailsContainer)
            coverImage = findViewById(R.id.ivStoryCover)
            storyNameView = findViewById(R.id.tvStoryName)
            authorNameView = findViewById(R.id.tvAuthorName)
            commentViewCount = findViewById(R.id.vCommentViewCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The interstitial is requested only while a context is attached. It runs before the
        // arguments are read.
        context?.let { appInitializer.showInterstitialAd(it) }
        readArguments()
    }

    override fun onContentReady() {
        // Binds only when both the item and its index are present
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(sealedItem, itemIndex) { sealedItem, itemIndex ->
            bindItem(sealedItem, sectionIndex, itemIndex)
        }
    }

    /**
     * Falls back to an empty name when the config entry is missing or null.
     */
    override fun getScreenName() = (AppConfig.getScreenNames()[ConfigKeys.getLandingScreenName()] as String?)
            ?: ""

    override fun readArguments() {
        arguments?.apply {
            sealedItem = getSerializable(BundleKeys.getLandingInfoKey())
                    as? LandingInfo.LandingInfoSealedItem
            sectionIndex = getInt(BundleKeys.getIndicatorContainerHeightKey(), 0)
            // Both indices default to 0 when a key is absent. itemIndex stays null only if there
            // are no arguments, and then onContentReady binds nothing.
            itemIndex = getInt(BundleKeys.getHighlightPageNumberKey(), 0)
        }
    }

    private fun bindItem(item: LandingInfo.LandingInfoSealedItem, sectionIndex: Int, itemIndex: Int) {
        context?.let { ctx ->
            val layoutParam = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                // The top margin is the 20dp dimension in pixels plus sectionIndex. For example,
                // 60px and sectionIndex 2 give a 62px top margin. The bottom margin is always 0.
                this.setMargins(
                        ctx.resources.getDimensionPixelSize(R.dimen.general_padding_15dp),
                        ctx.resources.getDimensionPixelSize(R.dimen.general_padding_20dp)
                                + sectionIndex,
                        ctx.resources.getDimensionPixelSize(R.dimen.general_padding_15dp),
                        0
                )
            }
            storyDetailsContainer.layoutParams = layoutParam
            bindTexts(item)
            loadCoverImage(item)
            bindCounts(item)
            bindCoverClick(item, itemIndex)
        }
    }

    private fun bindTexts(item: LandingInfo.LandingInfoSealedItem) {
        when (item) {
            is LandingInfo.LandingInfoSealedItem.LandingStory -> {
                storyNameView.text = item.storyInfo?.storyName ?: ""
                authorNameView.text = item.storyInfo?.author ?: ""
            }
            is LandingInfo.LandingInfoSealedItem.LandingPromotion -> {
                storyNameView.text = item.promotion?.title ?: ""
                authorNameView.text = item.promotion?.description ?: ""
            }
        }
    }

    private fun loadCoverImage(item: LandingInfo.LandingInfoSealedItem) {
        context?.let {
            val imageUrl = when (item) {
                is LandingInfo.LandingInfoSealedItem.LandingStory -> {
                    // A null storyInfo or image gives an empty URL, which is still handed to
                    // Glide.
                    item.storyInfo?.image?.getExpectedURL(it) ?: ""
                }
                is LandingInfo.LandingInfoSealedItem.LandingPromotion -> {
                    item.promotion?.image?.getExpectedURL(it) ?: ""
                }
            }

            Glide.with(it)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(coverImage)
        }
    }

    private fun bindCounts(item: LandingInfo.LandingInfoSealedItem) {
        context?.let {
            if (item is LandingInfo.LandingInfoSealedItem.LandingStory) {
                // Both counts are null when storyInfo is null, and they are still passed to the
                // format strings.
                val commentCount = item.storyInfo?.getTotalCommentCountWithUnit(it)
                val viewCount = item.storyInfo?.getTotalViewCountWithUnit(it)
                // Visibility is set in both branches so that a rebind never keeps the other item
                // type's state.
                commentViewCount.visibility = View.VISIBLE
                commentViewCount.setViewCount(getString(R.string.common_count_read, viewCount))
                commentViewCount.setCommentCount(
                        getString(
                                R.string.common_count_comment,
                                commentCount
                        )
                )
            } else if (item is LandingInfo.LandingInfoSealedItem.LandingPromotion) {
                commentViewCount.visibility = View.GONE
            }
        }
    }

    private fun bindCoverClick(item: LandingInfo.LandingInfoSealedItem, index: Int) {
        coverImage.setOnClickListener {
            when (item) {
                is LandingInfo.LandingInfoSealedItem.LandingStory -> {
                    analytics?.let {
                        logHighlightSelect(it, (item.storyInfo?.storyName ?: ""), index)
                    }

                    item.storyInfo?.let { openStory(it) }

                }
                is LandingInfo.LandingInfoSealedItem.LandingPromotion -> {
                    analytics?.let {
                        logHighlightSelect(it, item.promotion?.title ?: "", index)
                    }

                    // Deep links go only to deepLinkListener, so with no listener set the tap does
                    // nothing. Other URLs need a non-null title.
                    item.promotion?.url?.let { url ->
                        if (DeepLinkParser.isDeepLink(url)) {
                            deepLinkListener?.onLinkClicked(url)
                        } else {
                            // The promotion was non-null when url was read from it.
                            item.promotion!!.title?.let { title ->
                                if (url.isNotEmpty()) {
                                    val shareTrackerItem = ShareTrackerItem(url, title, AnalyticsLogger.ShareType.PROMOTION)
                                    // Without a context, neither the browser-open event nor the
                                    // browser itself happens.
                                    context?.let { ctx ->
                                        analytics?.let { logBrowserOpen(it, url) }
                                        startActivity(TBCBrowserActivity.createIntent(ctx, shareTrackerItem))
                                    }
                                }

                                analytics?.let { AnalyticsLogger.instance.logViewPromotion(it, title) }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun openStory(storyInfo: StoryInfo) {
        if (hostActivity != null) {
            // Request code 100 must match the case in onActivityResult. Nothing opens while
            // hostActivity is null.
            startActivityForResult(createStoryIntent(storyInfo), 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // The current item is replaced only when the result carries a StoryInfo extra.
                val storyInfo = data?.getSerializableExtra(BundleKeys.getStoryKey()) as? StoryInfo
                storyInfo?.let { saveStoryInfo(it) }
            }
        }
    }

    private fun saveStoryInfo(storyInfo: StoryInfo) {
        arguments?.apply {
            // Writing the returned story into the arguments lets it survive recreation, and it
            // replaces a promotion with a story item.
            putSerializable(BundleKeys.getLandingInfoKey(), LandingInfo.LandingInfoSealedItem.LandingStory(storyInfo))
        }
        // This refreshes sealedItem and both indices from the updated bundle, so the next onResume
        // logs the returned story.
        readArguments()
    }

    override fun onResume() {
        super.onResume()
        // A highlight-cover event is logged on every resume, using item index 0 when itemIndex is
        // null.
        sealedItem?.let { sealedItem ->
            when (sealedItem) {
                is LandingInfo.LandingInfoSealedItem.LandingStory -> {
                    analytics?.let {
                        logCustomEventHighlightCover(it, sealedItem.storyInfo?.storyName ?: "", itemIndex
                                ?: 0)
                    }
                }
                is LandingInfo.LandingInfoSealedItem.LandingPromotion -> {
                    analytics?.let {
                        logCustomEventHighlightCover(it, sealedItem.promotion?.title ?: "", itemIndex
                                ?: 0)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Set by the host. While it is null, promotion deep links are ignored.
     */
    interface DeepLinkListener {
        fun onLinkClicked(url: String)
    }
}
