/*
 * Feeds a RecyclerView with a story screen: position 0 is a details header, followed by one card
 * per episode, a single error card, or, for back-on stories, a closing back-on card. setStoryInfo,
 * errorMessage, backOnEnabled and backonCount hold the state that getItemCount and getItemViewType
 * read to decide the layout, and each setter refreshes the whole list when its value changes.
 * onCreateViewHolder first records sizes derived from the parent and then builds the holder, whose
 * init reads those sizes to set layout params. Binding is delegated to each inner holder's bind,
 * which reads the adapter's fields directly and forwards taps to listener or to the description
 * and comment callbacks.
 */
package com.torvedor.enterprise.android.tbc.episode.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.torvedor.enterprise.android.tbc.base.adapter.BaseRecyclerAdapter
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.cache.PercentCalculator
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper
import com.torvedor.enterprise.android.tbc.episode.ui.BackonButtonView
import com.torvedor.enterprise.android.tbc.episode.ui.EpisodeDetailsBackonView
import com.torvedor.enterprise.android.tbc.episode.ui.EpisodeDetailsReleasedView
import com.torvedor.enterprise.android.tbc.episode.ui.EpisodeListBackonItemView
import com.torvedor.enterprise.android.tbc.episode.ui.EpisodeListItemView
import com.torvedor.enterprise.android.tbc.episode.ui.ErrorView
import com.torvedor.enterprise.android.tbc.episode.ui.FluidAdContainerView
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryType
import com.tbcstory.app.android.R

class EpisodeListAdapter : BaseRecyclerAdapter<EpisodeListAdapter.ViewHolder>() {
    companion object

    /**
     * Receives user actions from the holders; every call goes through the nullable listener field,
     * so actions are dropped while it is null. The index given to onItemClick is a position in the
     * episodes list, not an adapter position.
     */
    interface EpisodeActionListener {
        fun onBackOnClick()
        fun onItemClick(episodeIndex: Int)
        fun onAdditionalInfoClick(label: String, value: String?, index: Int)
        fun onAdditionalInfoListClick(additionalInfoList: List<StoryInfo.AdditionalInfo>)
        fun onErrorRetry()
    }

    /**
     * The type ints are what getItemViewType returns and what onCreateViewHolder matches; any
     * other int makes onCreateViewHolder throw.
     */
    enum class ViewType(val type: Int) {
        DETAILS_RELEASED_VIEW(0),
        DETAILS_BACKON_VIEW(1),
        ITEM_VIEW(2),
        BACKON_ITEM_VIEW(3),
        ITEM_ERROR(4),
        ADS_VIEW(5)
    }

    /**
     * Filled only by setStoryInfo; EpisodeItemViewHolder indexes it by adapter position minus one.
     */
    private val episodes = mutableListOf<StoryEpisode>()
    private var storyInfo: StoryInfo? = null
    /**
     * Non-null turns every slot after the header into a single error card, as getItemCount shows;
     * assigning the same value again skips the refresh.
     */
    var errorMessage: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Written at the start of each onCreateViewHolder call and read by the holder constructors, so
     * they reflect the parent's size at the latest creation; if the parent has not been measured
     * yet its sizes are 0, and so are these.
     */
    private var parentHeight: Int = 0
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0
    private var cardHeight: Int = 0

    /**
     * Read in bind by both back-on views to set their button state; a change rebinds every row.
     */
    var backOnEnabled: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * When non-null it replaces the story's own current back-on count in the details header.
     */
    var backonCount: Int? = null
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    var listener: EpisodeActionListener? = null

    /**
     * Read at click time, so it can be set or replaced after the views exist.
     */
    var descriptionListener: ((desc: String) -> Unit)? = null
    /**
     * Unlike descriptionListener, this function value is handed to the released details view when
     * that view is created, so it must be assigned before then; later assignments do not reach
     * existing views.
     */
    var commentCountClickListener: () -> Unit = {}

    /**
     * For back-on stories position 0 is the back-on header and the last position is always the
     * back-on card, even with an error: with an error there are 3 items, ordered header, error,
     * back-on card. Otherwise position 0 is the released header and each later position is an
     * error or an episode card. A null storyInfo counts as not back-on.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isBackOn()) {
            when (position) {
                0 -> ViewType.DETAILS_BACKON_VIEW.type
                else -> when {
                    isLastItem(position) -> ViewType.BACKON_ITEM_VIEW.type
                    hasError() -> ViewType.ITEM_ERROR.type
                    else -> ViewType.ITEM_VIEW.type
                }
            }
        } else {
            when (position) {
                0 -> ViewType.DETAILS_RELEASED_VIEW.type
                else -> if (hasError())
                            ViewType.ITEM_ERROR.type
                        else ViewType.ITEM_VIEW.type
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // These must be assigned before the holder below is built, because the holder inits and
        // applySize read them.
        parentHeight = parent.height
        // Integer division runs first, so the result drops to a multiple of 70: a width of 1080
        // gives 10 * 70 = 700, not 756.
        itemWidth = parent.width / 100 * 70
        // Likewise a height of 1920 gives 19 * 70 = 1330.
        itemHeight = parent.height / 100 * 70
        // The card size is 75% of itemHeight minus a fixed padding: with itemHeight 1330 and a
        // padding of 195 px, (1330 - 195) * 0.75 = 851.25, truncated to 851.
        cardHeight = ((itemHeight - parent.context.resources.getDimensionPixelOffset(R.dimen.general_padding_65dp)) * 0.75f).toInt()
        Logger.create("Testing").debug("viewHolder.dimen: ${cardHeight}x ${itemHeight}")
        return with(parent.context) {
            when {
                viewType == ViewType.DETAILS_RELEASED_VIEW.type -> {
                    // Each bubble tap is forwarded to listener through its own callback, with
                    // listener read at click time.
                    val detailsView = EpisodeDetailsReleasedView(this).also {
                        it.setAdditionalInfoBubblesClickListener(object : AdditionalInfoAdapter.AdditionalInfoListener {
                            override fun onInfoClick(label: String, value: String?, position: Int) {
                                listener?.onAdditionalInfoClick(label, value, position)
                            }

                            override fun onMoreClick(additionalInfoList: List<StoryInfo.AdditionalInfo>) {
                                listener?.onAdditionalInfoListClick(additionalInfoList)
                            }
                        })
                        // Passes the function value held right now, so commentCountClickListener
                        // has to be set before this header is first created.
                        it.setOnCommentCountClickListener(commentCountClickListener)
                    }
                    ReleasedDetailsViewHolder(detailsView)
                }
                viewType == ViewType.DETAILS_BACKON_VIEW.type -> {
                    val backonDetailsView = EpisodeDetailsBackonView(this)
                    BackonDetailsViewHolder(backonDetailsView)
                }
                viewType == ViewType.ITEM_VIEW.type -> {
                    val episodeListItemView = EpisodeListItemView(this)
                    EpisodeItemViewHolder(episodeListItemView)
                }
                viewType == ViewType.BACKON_ITEM_VIEW.type -> {
                    val itemView = EpisodeListBackonItemView(this)
                    BackonItemViewHolder(itemView)
                }
                viewType == ViewType.ITEM_ERROR.type -> {
                    val errorView = ErrorView(this, null, 0)
                    ErrorViewHolder(errorView)
                }
                viewType == ViewType.ADS_VIEW.type -> {
                    val adsView = FluidAdContainerView(this, null, 0)
                    AdsViewHolder(adsView)
                }
                else -> throw IllegalStateException("Impossible Happen")
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // With an error the list is the header plus one error card, plus the back-on card for
        // back-on stories. Without one it is the header, one row per episode and, for back-on
        // stories, the closing back-on card, with getHeaderItemCount adding 0. With no story set
        // and no error this is 1.
        return if (hasError()) {
            if (isBackOn()) 3 else 2
        } else {
            if (isBackOn()) {
                episodes.size + 2
            } else {
                episodes.size + 1 + getHeaderItemCount()
            }
        }
    }

    private fun getHeaderItemCount(): Int {
        return 0
    }

    private fun computeEpisodeIndex(position: Int): Int {
        return 0
    }

    private fun isBackOn(): Boolean = storyInfo?.type == StoryType.BACK_ON

    /**
     * Compares against getItemCount, so the answer shifts whenever errorMessage or storyInfo
     * changes.
     */
    private fun isLastItem(position: Int): Boolean {
        return itemCount - 1 == position
    }

    private fun hasError(): Boolean {
        return errorMessage != null
    }

    /**
     * Replaces the episode list with the story's displayStoryEpisode and refreshes; the let always
     * runs because the argument was just stored.
     */
    fun setStoryInfo(storyInfo: StoryInfo) {
        this.storyInfo = storyInfo
        this.storyInfo?.let {
            episodes.clear()
            episodes.addAll(it.displayStoryEpisode)
            notifyDataSetChanged()
        }
    }

    /**
     * Inner, so bind can read the adapter's current state; bind does nothing unless a subclass
     * overrides it.
     */
    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(position: Int) {}
    }

    /**
     * Full-height row that wraps its content's width; applySize then makes the inner container
     * itemHeight tall and cardHeight wide. The base init runs before a subclass init, so
     * subclasses call applySize after the row params are in place.
     */
    abstract inner class SizedViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, parentHeight)
        }

        /**
         * Expects the container to already have layout params, since it changes them instead of
         * creating new ones; requestLayout makes the new size take effect.
         */
        fun applySize(itemViewContainer: View) {
            itemViewContainer.layoutParams.apply {
                height = itemHeight
                width = cardHeight
            }
            itemViewContainer.requestLayout()
        }
    }

    /**
     * Header rows are itemWidth wide and parentHeight tall.
     */
    abstract inner class FixedWidthViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(itemWidth, parentHeight)
        }
    }

    inner class ReleasedDetailsViewHolder(private val detailsView: EpisodeDetailsReleasedView) : FixedWidthViewHolder(detailsView) {
        private val context: Context = detailsView.context

        init {
            // The lambda reads descriptionListener on each click, so replacing it later still
            // takes effect.
            detailsView.setOnDescriptionClickListener { desc -> descriptionListener?.invoke(desc) }
        }

        override fun bind(position: Int) {
            // Nothing is set while storyInfo is null, so the view keeps whatever it showed before.
            storyInfo?.let { detailsView.setData(it) }
        }

    }

    inner class BackonDetailsViewHolder(private val backonDetailsView: EpisodeDetailsBackonView) : FixedWidthViewHolder(backonDetailsView) {
        private val context: Context = backonDetailsView.context

        init {
            backonDetailsView.setOnBackOnButtonClickListener(object : BackonButtonView.OnBackonButtonClickListener {
                override fun onBackonButtonClick() {
                    listener?.onBackOnClick()
                }
            })

            backonDetailsView.setOnDescriptionClickListener { desc -> descriptionListener?.invoke(desc) }
        }
        override fun bind(position: Int) {
            storyInfo?.let {
                with (backonDetailsView) {
                    TextViewHelper.setTextOrPlaceholder(tvBookName, it.storyName)
                    TextViewHelper.setTextOrPlaceholder(tvAuthorName, it.author)
                    TextViewHelper.setTextOrPlaceholder(tvDesc, it.description)

                    // backonCount, when set, wins over the count stored in the story; the target
                    // always comes from the story.
                    val supportCurrentCount = backonCount ?: it.backonCurrentCount
                    val supportTargetCount = it.backonTargetCount
                    // Stays true unless a percentage is produced below. True means the placeholder
                    // branch after the call runs, and the flag is read only after the call
                    // returns.
                    var isCountCalculatable = true
                    NullSafeInvokers.INSTANCE.invokeIfBothNotNull(supportCurrentCount, supportTargetCount) { current, target ->
                        val percentage = PercentCalculator.computeProgressPercent(current, target, true)
                        isCountCalculatable = percentage == null
                        if (!isCountCalculatable) {
                            percentage?.let {
                                // The bar gets the complement: a percentage of 25.0 gives 75 for
                                // the bar and a label built from 25. A value of 0 or below shows
                                // the finished text instead of a number, with a bar value of 100
                                // or more.
                                val countPercentage = Math.round(100 - it).toInt()
                                val percentageStr = if (it <= 0) {
                                    context.getString(R.string.story_upcoming_value_finised)
                                } else {
                                    String.format(context.getString(R.string.story_upcoming_value_percentage), String.format("%.0f", it))
                                }
                                val supportCountString = context.getString(R.string.story_upcoming_support_target_counts, current.toString(), target.toString())
                                bbvBackon.setCountAndPercentage(supportCountString, countPercentage, percentageStr)
                            }
                        }
                    }

                    if (isCountCalculatable) {
                        // Used when the block above set no percentage: the placeholder text fills
                        // both the count and the percentage label, and the bar is set to 0.
                        val placeHolderCountStr = context.getString(R.string.common_count_value_empty)
                        val percentageStr = String.format(context.getString(R.string.story_upcoming_value_percentage), placeHolderCountStr)
                        bbvBackon.setCountAndPercentage(placeHolderCountStr, 0, percentageStr)
                    }
                }
            }

            // Runs even without storyInfo, so the button always follows backOnEnabled.
            backonDetailsView.setBackonButtonState(backOnEnabled)
        }

    }

    inner class EpisodeItemViewHolder(private val listItemView: EpisodeListItemView) : SizedViewHolder(listItemView) {
        init {
            applySize(listItemView.llContainer)
        }

        override fun bind(position: Int) {
            val context = itemView.context
            // Adapter position 1 is the first episode; with computeEpisodeIndex returning 0,
            // position 3 maps to index 2.
            val episodeIndex = position - 1 - computeEpisodeIndex(position)
            val episode = episodes[episodeIndex]
            with(listItemView) {
                TextViewHelper.setTextOrPlaceholder(tvBookName, episode.title)
                TextViewHelper.setTextOrPlaceholder(tvEpisodeName, episode.sequence)
                Glide.with(itemView.context)
                        .load(episode.image?.getExpectedURL(context))
                        .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.colorImagePlaceHolder)))
                        .into(ivImage)

                // Reassigned on every bind, so a recycled view reports the index of the episode it
                // now shows.
                itemView.setOnClickListener { listener?.onItemClick(episodeIndex) }

                val episodeUUID = episode.uuid
                // Each bind makes a database lookup for a read record by story and episode uuid;
                // the marker shows only when that record has a non-empty episode_uuid. While
                // storyInfo is null the marker keeps the visibility a previous binding gave it.
                storyInfo?.let {
                    val db = DatabaseHelper.companion.getOrCreate(context)
                    val readEpisode = db.getReadEpisode(it.uuid, episodeUUID)
                    tvReadAlready.visibility = if (readEpisode?.episode_uuid?.isNotEmpty() == true) View.VISIBLE else View.GONE
                }
            }
        }

    }

    inner class ErrorViewHolder(private val errorView: ErrorView) : SizedViewHolder(errorView) {
        init {
            applySize(errorView.flGeneralErrorContainer)
        }

        override fun bind(position: Int) {
            // The message and the retry listener are set again on each bind; retry reaches
            // listener.onErrorRetry, read at click time.
            super.bind(position)
            with(errorView) {
                setErrorMessage(this@EpisodeListAdapter.errorMessage)
                setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
                    override fun onRetry() {
                        this@EpisodeListAdapter.listener?.onErrorRetry()
                    }

                    override fun onCancel() {
                        //no op
                    }
                })
            }
        }
    }

    inner class BackonItemViewHolder(private val backonItemView: EpisodeListBackonItemView) : SizedViewHolder(backonItemView) {
        init {
            applySize(backonItemView.llContainer)
            // Registered once at creation; it reads listener at click time.
            backonItemView.setOnBackOnButtonClickListener(object : BackonButtonView.OnBackonButtonClickListener {
                override fun onBackonButtonClick() {
                    listener?.onBackOnClick()
                }
            })
        }

        /**
         * Shows the story name, a fixed first-episode label and the button state from
         * backOnEnabled; no episode data is used.
         */
        override fun bind(position: Int) {
            with(backonItemView) {
                TextViewHelper.setTextOrPlaceholder(tvBookName, storyInfo?.storyName)
                TextViewHelper.setTextOrPlaceholder(tvEpisodeName, itemView.context.getString(R.string.story_upcoming_value_first_episode))
                setBackonButtonState(backOnEnabled)
            }
        }

    }

    inner class AdsViewHolder(private val adsView: FluidAdContainerView) : SizedViewHolder(adsView) {
        init {
            // Sizes the ConstraintLayout found by id inside the ad view; applySize needs that view
            // to exist and to have layout params.
            val layout = adsView.findViewById<ConstraintLayout>(R.id.llContainer)
            applySize(layout)
        }

        /**
         * Builds and loads a new ad request on every bind, including rebinds caused by the
         * refreshing setters.
         */
        override fun bind(position: Int) {
            adsView.fluidAdView.loadAd(PublisherAdRequest.Builder().build())
        }
    }
}
