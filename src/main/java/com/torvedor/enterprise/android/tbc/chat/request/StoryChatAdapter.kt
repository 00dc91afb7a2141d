/*
 * Feeds a RecyclerView with a story shown as a chat. Rows come in three ranges: the conversations
 * in items, then the endings in endings, then one trailing row that shows either a scene media
 * loading view or a retry view. getItemViewType maps each position through resolveItem to a
 * ViewType code, onCreateViewHolder builds the matching custom view and holder, and
 * onBindViewHolder binds the model, sets replay-overlay visibility and read ticks, and starts an
 * entry animation only for the newest conversation or a freshly used ending holder.
 * addConversation and addEnding append and notify, and the needsBinding flag and each ending
 * holder's isBound flag keep those animations from replaying on rebinds. Clicks, links, voice
 * requests and animation completion go back to the host through StoryChatAdapterListener, and
 * stopAnimations cuts running central-text animations short.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.torvedor.enterprise.android.tbc.base.adapter.BaseRecyclerAdapter
import com.torvedor.enterprise.android.tbc.chat.c.BubbleStyler
import com.torvedor.enterprise.android.tbc.chat.view.AutoLinkTextView2
import com.torvedor.enterprise.android.tbc.chat.view.CentralImageCell
import com.torvedor.enterprise.android.tbc.chat.view.LineTextCell
import com.torvedor.enterprise.android.tbc.chat.view.MtatTextCell
import com.torvedor.enterprise.android.tbc.chat.view.TypeWriterTextCell
import com.torvedor.enterprise.android.tbc.chat.view.CentralLinkTextView
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleCell
import com.torvedor.enterprise.android.tbc.chat.view.ImageBubbleCell
import com.torvedor.enterprise.android.tbc.chat.view.StoryEndingButtonList
import com.torvedor.enterprise.android.tbc.chat.view.AnimatedCentralText
import com.torvedor.enterprise.android.tbc.chat.view.StoryEndingTextCell
import com.torvedor.enterprise.android.tbc.chat.view.CentralTextCell2
import com.torvedor.enterprise.android.tbc.chat.view.CentralTextLayout
import com.torvedor.enterprise.android.tbc.chat.view.SignatureCell
import com.torvedor.enterprise.android.tbc.chat.view.ImageBubbleView
import com.torvedor.enterprise.android.tbc.chat.view.LineAnimatedTextView
import com.torvedor.enterprise.android.tbc.chat.view.MaxWidthLinearLayout
import com.torvedor.enterprise.android.tbc.chat.view.ImageBubbleTickView
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleTickView
import com.torvedor.enterprise.android.tbc.chat.view.StoryEndingButtonItem
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleView
import com.torvedor.enterprise.android.tbc.chat.view.CentralTextView
import com.torvedor.enterprise.android.tbc.chat.view.TypeWriterTextView
import com.torvedor.enterprise.android.tbc.chat.view.VoiceBubbleView
import com.torvedor.enterprise.android.tbc.common.cache.DurationFormatter
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.utils.ui.SceneLoadingDialogView
import com.torvedor.enterprise.android.tbc.common.utils.ui.bubble.BubbleAnimations
import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView
import com.torvedor.enterprise.android.tbc.models.chat.AbstractBubbleConversation
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation
import com.torvedor.enterprise.android.tbc.models.chat.AbstractEnding
import com.torvedor.enterprise.android.tbc.models.chat.AbstractEndingBubble
import com.torvedor.enterprise.android.tbc.models.chat.AbstractVoiceBubble
import com.torvedor.enterprise.android.tbc.models.chat.BaseImageBubble
import com.torvedor.enterprise.android.tbc.models.chat.CentralImage
import com.torvedor.enterprise.android.tbc.models.chat.CentralText
import com.torvedor.enterprise.android.tbc.models.chat.ChatBubble
import com.torvedor.enterprise.android.tbc.models.chat.ChatImageBubble
import com.torvedor.enterprise.android.tbc.models.chat.EndingActionButton
import com.torvedor.enterprise.android.tbc.models.chat.EndingAnimatedCentralText
import com.torvedor.enterprise.android.tbc.models.chat.EndingCentralText
import com.torvedor.enterprise.android.tbc.models.chat.EndingImageCentralText
import com.torvedor.enterprise.android.tbc.models.chat.EndingSignature
import com.torvedor.enterprise.android.tbc.models.chat.EndingTextBubble
import com.torvedor.enterprise.android.tbc.models.chat.ImageBubble
import com.torvedor.enterprise.android.tbc.models.chat.MsgImage
import com.torvedor.enterprise.android.tbc.models.chat.MsgText
import com.torvedor.enterprise.android.tbc.models.chat.MsgVoice
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction
import com.torvedor.enterprise.android.tbc.models.chat.Position
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType
import com.torvedor.enterprise.android.tbc.models.chat.Text
import com.torvedor.enterprise.android.tbc.models.chat.TextBubble
import com.torvedor.enterprise.android.tbc.models.chat.VoiceBubble
import com.tbcstory.app.android.R
import kotlin.properties.Delegates

/**
 * glide loads every image and signature and is passed into the ending button cells. mediaMap turns
 * a model's media path into the file name that is actually decoded and loaded. anItems only seeds
 * the items array.
 */
class StoryChatAdapter constructor(private val glide: RequestManager, anItems: Array<AbstractConversation>, private val mediaMap: HashMap<String, String>, storyChatAdapterListener: StoryChatAdapterListener) : BaseRecyclerAdapter<StoryChatAdapter.BaseViewHolder>() {
    /**
     * addConversation replaces the whole array with a new copy rather than changing it in place,
     * and the private setter keeps that the only way to swap it. markFinishRead still writes each
     * element's isFinishRead directly.
     */
    var items: Array<AbstractConversation> = anItems
        private set

    /**
     * Receives every click and animation event. Bind code also queries it synchronously for voice
     * duration and playback state, so those answers must be ready whenever a voice row binds.
     */
    val listener: StoryChatAdapterListener = storyChatAdapterListener

    /**
     * A change refreshes only the trailing scene media row, which sits at items.size +
     * endings.size (for example 5 conversations and 2 endings give position 7). Setting the same
     * value again notifies nothing. getItemViewType reads this flag, so the refresh can swap the
     * row between the loading and retry holders.
     */
    var showSceneLoading: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            notifyItemChanged(items.size + endings.size)
        }
    }
    /**
     * Works like showSceneLoading. Because getItemViewType checks loading first, the retry view
     * appears only while showSceneLoading is false.
     */
    var showSceneDownloadRetry: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            notifyItemChanged(items.size + endings.size)
        }
    }

    /**
     * Host callbacks. The voice methods are pull-style queries made during binding, and the others
     * are fired from click listeners or animation callbacks set up by the holders.
     */
    interface StoryChatAdapterListener {
        fun onConversationClick(conversation: AbstractConversation)

        fun onImageClick(imagePath: String, view: ImageView, baseImageBubble: BaseImageBubble)

        fun onUrlClick(url: String)

        fun onContentClick()

        fun onRetryClick()

        fun onEndingImageClick()

        /**
         * Callback when animation finished.
         */
        fun onAnimationFinished()

        /**
         * buttonUrl receives whatever action string the tapped StoryEndingButtonItem reports,
         * together with its button type.
         */
        fun onEndingButtonClick(endingButtonType: StoryEndingButtonType, buttonUrl: String)

        /**
         * The result is only checked for being a VoicePlayingState, which decides the play or
         * pause icon. Every other state is treated the same.
         */
        fun getVoicePlaybackState(conversation: AbstractVoiceBubble): StoryChatFragment.VoicePlaybackState
        /**
         * A null result makes the voice row show "-" instead of a formatted duration.
         */
        fun getVoiceDuration(conversation: AbstractVoiceBubble): Long?
        fun onVoiceClick(conversation: AbstractVoiceBubble)
    }

    /**
     * Ending rows always follow every conversation row. They are appended only through addEnding,
     * which copies into a new array.
     */
    var endings: Array<AbstractEnding> = emptyArray()
        private set
    /**
     * Only whether this is null matters here. When it is set, a conversation with AFTER timing at
     * the position checked in applyOverlayVisibility gets its replay view made INVISIBLE.
     */
    var overlayAction: OverlayAction? = null

    /**
     * Width of the parent RecyclerView, refreshed on every onCreateViewHolder call.
     * CentralImageViewHolder presizes its image height only once this is non-null.
     */
    private var parentWidth: Int? = null

    /**
     * These three views hold the central-text animation started for the last conversation by
     * animateTranslate, bindLineAnimated or bindTypeWriter. isAnimating and stopAnimations reach
     * the running animation through them, and stopAnimations nulls them once it has finished or
     * cancelled it.
     */
    private var centralTextView: CentralTextView? = null
    private var lineAnimatedTextView: LineAnimatedTextView? = null
    private var typeWriterTextView: TypeWriterTextView? = null
    /**
     * addConversation sets this, and bindBubble clears it after handling the last row once. Later
     * rebinds of that row, from scrolling or notifyItemChanged, then do not replay the entry
     * effect. It starts true, so the first last row bound after construction also animates.
     */
    private var needsBinding = true

    /**
     * Rebinds only the last conversation and does nothing on an empty list. Since needsBinding is
     * normally false by then, the rebind refreshes content without restarting the entry animation.
     */
    fun markLastItemChanged() {
        if (items.isNotEmpty()) {
            notifyItemChanged(items.size - 1)
        }
    }

    /**
     * Sets the read flag on one conversation and rebinds it, so MsgText, MsgImage and MsgVoice
     * rows redraw their tick through bindMsgContent. A negative position skips the flag write.
     * This happens when addConversation adds to an empty list, which passes 0 - 1 = -1.
     */
    fun markFinishRead(position: Int) {
        if (!items.isEmpty()) {
            if (position >= 0) {
                items[position].isFinishRead = true
            }
            notifyItemChanged(position)
        }
    }

    /**
     * Integer codes that getItemViewType returns and onCreateViewHolder switches on, one holder
     * class per code. The three CENTRAL_TEXT_* variants split CentralText items by their
     * animation, and the two SCENE_MEDIA codes share the single trailing row.
     */
    enum class ViewType(val type: Int) {
        BUBBLE_TEXT(0),
        CENTRAL_TEXT(1),
        BUBBLE_IMAGE(2),
        CENTRAL_IMAGE(3),
        BUBBLE_CHAT(4),
        BUBBLE_CHAT_IMAGE(5),
        MSG_TEXT(6),
        MSG_IMAGE(7),
        CENTRAL_TEXT_WORD(8),
        CENTRAL_TEXT_LINE(9),
        CENTRAL_TEXT_TRANSLATE(10),
        ENDING_BUBBLE_TEXT(11),
        ENDING_ACTION_BUTTON(12),
        ENDING_SIGNATURE(13),
        ENDING_CENTRAL_TEXT(14),
        ENDING_ANIMATED_CENTRAL_TEXT(15),
        ENDING_IMAGE_CENTRAL_TEXT(16),
        SCENE_MEDIA_LOADING_VIEW(17),
        SCENE_MEDIA_RETRY_VIEW(18),
        BUBBLE_VOICE(19),
        MSG_VOICE(20)
    }

    /**
     * Turns a flat adapter position into one of three ranges. Example with 4 items and 2 endings:
     * positions 0–3 become ConversationItem(0–3), 4–5 become EndingItem(0–1) after subtracting
     * items.size, and 6 becomes the SceneMediaViewItem.
     */
    private fun resolveItem(position: Int): ViewItem {
        return if (position < items.size) {
            ViewItem.ConversationItem(position)
        } else if (position < items.size + endings.size) {
            ViewItem.EndingItem(position - items.size)
        } else {
            ViewItem.SceneMediaViewItem(items.size + endings.size + 1)
        }
    }

    /**
     * Result of resolveItem. ConversationItem carries an index into items and EndingItem an index
     * into endings, so callers can index their arrays directly.
     */
    sealed class ViewItem {
        data class ConversationItem(val position: Int) : ViewItem()
        data class EndingItem(val endingPosition: Int) : ViewItem()
        data class SceneMediaViewItem(val viewPosition: Int) : ViewItem()
    }

    /**
     * Declared inner so every holder can use the adapter's listener, glide, mediaMap and scene
     * flags without passing them in.
     */
    abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Wires clicks for a row's URL target. A null view makes the whole row report
         * onContentClick. On the two link-text view types, tapped links go to onUrlClick, and taps
         * on plain text open the item's url only if it is valid and enabled, otherwise
         * onContentClick. The three image holders open a valid url or else run clickable. Any
         * other view reports onContentClick.
         */
        protected fun bindUrl(view: View?, url: String?, enableUrl: Boolean?, colorUrl:String? ,clickable: (() -> Unit)?) {
            when {
                view == null -> {
                    itemView.setOnClickListener { listener.onContentClick() }
                }
                view is AutoLinkTextView2 -> {
                    view.autoLinkListener = object : AutoLinkTextView2.AutoLinkListener {
                        override fun onLinkClick(url: String) {
                            listener.onUrlClick(url)
                        }

                        override fun onTextClick() {
                            // enableUrl is nullable, so null counts as disabled. The url must also
                            // be non-blank and fully match Patterns.WEB_URL before the text tap
                            // opens it.
                            if (url.isNullOrBlank() || enableUrl != true || !Patterns.WEB_URL.matcher(url).matches()) {
                                listener.onContentClick()
                            } else {
                                listener.onUrlClick(url)
                            }
                        }
                    }
                    view.setUrlColor(colorUrl)
                }
                // Uses the same rule as the branch above, but the listener goes on the
                // line-animated view's allTextViewAutoLinkListener.
                view is LineAnimatedTextView -> {
                    view.allTextViewAutoLinkListener = object : AutoLinkTextView2.AutoLinkListener {
                        override fun onLinkClick(url: String) {
                            listener.onUrlClick(url)
                        }

                        override fun onTextClick() {
                            if (url.isNullOrBlank() || enableUrl != true || !Patterns.WEB_URL.matcher(url).matches()) {
                                listener.onContentClick()
                            } else {
                                listener.onUrlClick(url)
                            }
                        }
                    }
                    view.setUrlColor(colorUrl)
                }
                // This branch tests the holder's type, not the view's. For ImageBubble, MsgImage
                // and ChatImageBubble holders, a usable url means the image-tap listener from
                // clickable is not attached in this bind, and the url target opens the link
                // instead.
                this is ImageBubbleViewHolder || this is MsgImageViewHolder || this is ChatImageBubbleViewHolder -> {
                    if (url.isNullOrBlank() || enableUrl != true || !Patterns.WEB_URL.matcher(url).matches()) {
                        clickable?.invoke()
                    } else {
                        view.setOnClickListener { listener.onUrlClick(url) }
                    }
                }
                else -> {
                    view.setOnClickListener { listener.onContentClick() }
                }
            }
        }
    }

    /**
     * Base for all conversation holders. getReplayView exposes the per-row replay control that
     * applyOverlayVisibility shows or hides and wires to onConversationClick.
     */
    abstract inner class ContentViewHolder(itemView: View) : BaseViewHolder(itemView) {
        abstract fun getReplayView(): View
    }

    /**
     * bindEnding sets this after the holder's first ending effect starts, and this adapter never
     * resets it. A recycled ending holder therefore binds later endings without animating, and the
     * animated central text shows its final toText.
     */
    abstract inner class EndingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var isBound: Boolean = false
    }

    /**
     * Base for the trailing loading and retry holders, which are bound only through the
     * SceneMediaViewItem branch.
     */
    abstract inner class SceneViewHolder(itemView: View) : BaseViewHolder(itemView)

    inner class TextBubbleViewHolder(itemView: TextBubbleView) : ContentViewHolder(itemView) {
        val view: TextBubbleView = this.itemView as TextBubbleView

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * The sender name is hidden when the previous bubble has the same name on the same side
         * (see bindSenderName). BubbleStyler then aligns and colours the bubble for its side. The
         * url is always passed as enabled, so a valid url alone makes text taps open it.
         */
        fun bind(item: TextBubble, lastBubble: AbstractBubbleConversation?) {
            val context = itemView.context
            TextViewHelper.setStyledText(view.contentTextView, item.content, context, false)
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameTextView, context)
            BubbleStyler.Companion.applyBubbleStyle(item.position, view, view.containerView, view.llBubbleContainer, item.bubbleColor, context)
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }
    }

    inner class CentralTextViewHolder(itemView: CentralLinkTextView) : ContentViewHolder(itemView) {
        val view: CentralLinkTextView = this.itemView as CentralLinkTextView

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * tvContent is nullable. If it is null, only the URL wiring runs and no text is set.
         */
        fun bind(item: CentralText) {
            val content = item.content
            val context = itemView.context
            view.tvContent?.let {
                TextViewHelper.setStyledText(it, content, context, false)
            }
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }
    }

    inner class CentralTextTranslateViewHolder(itemView: MtatTextCell) : ContentViewHolder(itemView) {
        val view: MtatTextCell = this.itemView as MtatTextCell

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Only fills the cell. The translate entry animation is started separately by
         * animateTranslate, and only for the last conversation.
         */
        fun bind(item: CentralText) {
            view.setContent(item.content)
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }
    }

    inner class CentralTextTypeWriterViewHolder(itemView: TypeWriterTextCell) : ContentViewHolder(itemView) {
        val view: TypeWriterTextCell = this.itemView as TypeWriterTextCell

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Only fills the cell. Typing is started by bindTypeWriter from bindBubble, and only for
         * the last conversation.
         */
        fun bind(item: CentralText) {
            view.setContent(item.content)
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }
    }

    inner class CentralTextLineViewHolder(itemView: LineTextCell) : ContentViewHolder(itemView) {
        val view: LineTextCell = this.itemView as LineTextCell

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Only fills the cell. The line-by-line reveal is started by bindLineAnimated, and only
         * for the last conversation.
         */
        fun bind(item: CentralText) {
            view.setContent(item.content)
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }
    }

    inner class ImageBubbleViewHolder(itemView: ImageBubbleView) : ContentViewHolder(itemView) {
        val view: ImageBubbleView = this.itemView as ImageBubbleView

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Aligns the row to the item's side, loads the mapped image file, tints the side-specific
         * bubble background, and routes taps either to the url or to the image viewer.
         */
        fun bind(item: ImageBubble, lastBubble: AbstractBubbleConversation?) {
            // The side picks both the container gravity and the mirrored bubble drawable. Both
            // branches are needed, because a recycled view keeps the gravity of the previous item.
            val res = when (item.position) {
                Position.LEFT -> {
                    view.containerView.gravity = Gravity.LEFT
                    R.drawable.home_icon_img_bubble_left
                }
                Position.RIGHT -> {
                    view.containerView.gravity = Gravity.RIGHT
                    R.drawable.home_icon_img_bubble_right
                }
            }

            val context = itemView.context
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameLabel, context)

            // Restarts any paused requests on this RequestManager before loading, so the image
            // loads even if requests were paused elsewhere, for example during scrolling.
            glide.resumeRequests()

            // The model path is only a key. The value from mediaMap is the file actually loaded,
            // so a path missing from the map loads nothing useful.
            val fileName = mediaMap[item.path]
            glide.load(fileName).into(view.imageView)

            val drawable = context.resources.getDrawable(res, context.theme)
            // A bubbleColor that Color.parseColor rejects is logged and replaced by a fixed dark
            // grey, so the bind still completes.
            val color = try {
                Color.parseColor(item.bubbleColor)
            } catch (e: Exception) {
                Logger.create(StoryChatAdapter::class.java.name).debug("e: $e item.bubbleColor: ${item.bubbleColor}")
                Color.parseColor("#333333")
            }

            // MULTIPLY scales each channel of the drawable by the colour, so white areas take the
            // bubble colour exactly and darker areas stay darker.
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            view.rlImageContainer.background = drawable

            // The lambda is invoked by bindUrl only when the item has no usable url. In that case
            // tapping the image calls onImageClick with the original model path, the image view
            // and the item.
            bindUrl(view.toUrlTargetView, item.url, item.isEnableUrl, null, {
                view.imageView.setOnClickListener {
                    listener.onImageClick(item.path, view.imageView, item)
                }
            })
        }
    }

    inner class CentralImageViewHolder(itemView: CentralImageCell) : ContentViewHolder(itemView) {
        val view: CentralImageCell = itemView

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Presizes the image view from the file's own dimensions before Glide loads it, so the row
         * has its final height while the image is still loading.
         */
        fun bind(item: CentralImage) {
            val context = itemView.context
            val fileName = mediaMap[item.path]
            // inJustDecodeBounds makes decodeFile fill in only outWidth and outHeight without
            // allocating pixels, which is cheap enough to do on every bind.
            parentWidth?.let {
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(fileName, options)

                val imageWidth = options.outWidth
                val imageHeight = options.outHeight
                val params = view.imageView.layoutParams as RelativeLayout.LayoutParams
                // Sizes the image height to keep its aspect ratio at the available width. Example:
                // width 1080, no margins, image 800×600 gives 1080 * 600 / 800 = 810.
                // Multiplying before dividing keeps the integer result exact.
                params.height = (it - (params.leftMargin + params.rightMargin)) * imageHeight / imageWidth
                view.imageView.layoutParams = params
            }
            glide.resumeRequests()
            // The transparent placeholder keeps the presized area empty instead of showing a
            // previous image while the file loads.
            glide.load(fileName)
                    .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.colorTransparent)))
                    .into(view.imageView)

            bindUrl(view.toUrlTargetView, item.url, item.isEnableUrl, null, null)
        }
    }

    inner class ChatBubbleViewHolder(itemView: TextBubbleCell) : ContentViewHolder(itemView) {
        val view: TextBubbleCell = this.itemView as TextBubbleCell

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Same steps as TextBubbleViewHolder, applied to the chat cell's own containers. The url
         * is always treated as enabled.
         */
        fun bind(item: ChatBubble, lastBubble: AbstractBubbleConversation?) {
            TextViewHelper.setStyledText(view.contentTextView, item.content, itemView.context, false)
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameTextView, itemView.context)

            // Apply styling
            BubbleStyler.Companion.applyBubbleStyle(item.position, view, view.llContainerView, view.llChatBubbleContainer, item.bubbleColor, itemView.context)
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }
    }

    inner class ChatImageBubbleViewHolder(itemView: ImageBubbleCell) : ContentViewHolder(itemView) {
        val view: ImageBubbleCell = this.itemView as ImageBubbleCell

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Same flow as ImageBubbleViewHolder, applied to the chat image cell's containers.
         */
        fun bind(item: ChatImageBubble, lastBubble: AbstractBubbleConversation?) {
            val res = when (item.position) {
                Position.LEFT -> {
                    view.llcontainerView.gravity = Gravity.LEFT
                    R.drawable.home_icon_img_bubble_left
                }
                Position.RIGHT -> {
                    view.llcontainerView.gravity = Gravity.RIGHT
                    R.drawable.home_icon_img_bubble_right
                }
            }

            val context = itemView.context
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameLabel, context)

            glide.resumeRequests()

            val fileName = mediaMap[item.path]
            glide.load(fileName).into(view.imageView)

            // ContextCompat.getDrawable is nullable here, so the tint and the background are
            // applied through a possibly null drawable.
            val drawable = ContextCompat.getDrawable(context, res)
            drawable?.setColorFilter(Color.parseColor(item.bubbleColor), PorterDuff.Mode.MULTIPLY)

            view.rlImageContainer.background = drawable

            bindUrl(view.toUrlTargetView, item.url, item.isEnableUrl, null, {
                view.imageView.setOnClickListener {
                    listener.onImageClick(item.path, view.imageView, item)
                }
            })
        }
    }

    inner class MsgTextViewHolder(itemView: TextBubbleTickView) : ContentViewHolder(itemView) {
        val view: TextBubbleTickView = this.itemView as TextBubbleTickView

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Draws the read tick from isFinishRead, passing the content's text colour along. It then
         * sets the text, the sender name, the bubble styling and the URL handling as the other
         * text bubbles do.
         */
        fun bind(item: MsgText, lastBubble: AbstractBubbleConversation?) {
            val context = itemView.context
            view.setTickIcon(item.isFinishRead, item.content?.textColor)
            TextViewHelper.setStyledText(view.contentTextView, item.content, context, false)
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameTextView, context)

            // Apply styling
            BubbleStyler.Companion.applyBubbleStyle(item.position, view, view.containerView, view.llBubbleContainer, item.bubbleColor, itemView.context)
            bindUrl(view.toUrlTargetView, item.url, true, item.colorUrlString, null)
        }

        /**
         * Refreshes only the tick. bindMsgContent calls it after the full bind so that a
         * read-state change from markFinishRead shows up.
         */
        fun bindFinishState(item: MsgText) {
            view.setTickIcon(item.isFinishRead, item.content?.textColor)
        }
    }

    inner class MsgImageViewHolder(itemView: ImageBubbleTickView) : ContentViewHolder(itemView) {
        val view: ImageBubbleTickView = this.itemView as ImageBubbleTickView

        override fun getReplayView(): View {
            return view.rvReplay
        }

        /**
         * Same flow as ImageBubbleViewHolder, except that bubbleColor is parsed with no fallback
         * colour.
         */
        fun bind(item: MsgImage, lastBubble: AbstractBubbleConversation?) {
            val res = when (item.position) {
                Position.LEFT -> {
                    view.containerView.gravity = Gravity.LEFT
                    R.drawable.home_icon_img_bubble_left
                }
                Position.RIGHT -> {
                    view.containerView.gravity = Gravity.RIGHT
                    R.drawable.home_icon_img_bubble_right
                }
            }

            val context = itemView.context
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameLabel, context)

            glide.resumeRequests()

            val fileName = mediaMap[item.path]
            glide.load(fileName).into(view.imageView)

            val drawable = context.resources.getDrawable(res, context.theme)
            drawable.setColorFilter(Color.parseColor(item.bubbleColor), PorterDuff.Mode.MULTIPLY)
            view.rlImageContainer.background = drawable

            bindUrl(view.toUrlTargetView, item.url, item.isEnableUrl, null, {
                view.imageView.setOnClickListener {
                    listener.onImageClick(item.path, view.imageView, item)
                }
            })
        }

        /**
         * The tick is drawn from the read flag with a null colour, unlike MsgText, which passes
         * its text colour.
         */
        fun bindFinishState(item: MsgImage) {
            view.setTickIcon(item.isFinishRead, null)
        }
    }

    inner class VoiceBubbleViewHolder(itemView: VoiceBubbleView) : ContentViewHolder(itemView) {
        val view: VoiceBubbleView = this.itemView as VoiceBubbleView

        override fun getReplayView(): View {
            return view.replayButton
        }

        /**
         * Duration and playback state are fetched from the listener on every bind. A
         * notifyItemChanged after playback starts or stops is therefore enough to refresh the icon
         * and the duration.
         */
        fun bind(item: VoiceBubble, lastBubble: AbstractBubbleConversation?) {
            val context = itemView.context

            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameTextView, context)

            // A null duration from the host shows "-". Any other value is formatted by
            // DurationFormatter.
            val duration = listener.getVoiceDuration(item)?.let { DurationFormatter.format(it) } ?: "-"

            // The colour is written as "#" plus the hex of the ARGB int. For example, opaque black
            // 0xFF000000 becomes "#ff000000", an eight-digit ARGB form that Text carries as its
            // colour string.
            val text = Text(duration,
                    Text.Size.SMALL,
                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color
                            .colorMainBlack)),
                    Text.Style.MEDIUM, null)
            TextViewHelper.setStyledText(view.playButtonView.durationTextView, text, context, true)

            // Passes true only for VoicePlayingState. Any other playback state gets false.
            view.setPlayPauseIcon(listener.getVoicePlaybackState(item) is StoryChatFragment.VoicePlaybackState.VoicePlayingState)

            // The tap only reports the item to the host. Playback and the icon update come back
            // through a rebind.
            view.playButtonView.setOnClickListener { listener.onVoiceClick(item) }

            // Plain voice bubbles never show a read tick. A recycled VoiceBubbleView therefore
            // always has it hidden here.
            view.tickImageView.visibility = View.GONE

            // Apply styling
            BubbleStyler.Companion.applyBubbleStyle(item.position,
                    view,
                    view.outerContainerView,
                    view.llContainerView,
                    item.bubbleColor,
                    itemView.context)
        }
    }

    inner class MsgVoiceViewHolder(itemView: VoiceBubbleView) : ContentViewHolder(itemView) {
        val view: VoiceBubbleView = this.itemView as VoiceBubbleView

        override fun getReplayView(): View {
            return view.replayButton
        }

        /**
         * Identical to VoiceBubbleViewHolder.bind except that the tick is made visible. The tick's
         * read state comes from bindFinishState, which runs afterwards.
         */
        fun bind(item: MsgVoice, lastBubble: AbstractBubbleConversation?) {
            val context = itemView.context

            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, view.nameTextView, context)

            val duration = listener.getVoiceDuration(item)?.let { DurationFormatter.format(it) } ?: "-"

            val text = Text(duration,
                    Text.Size.SMALL,
                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color
                            .colorMainBlack)),
                    Text.Style.MEDIUM, null)
            TextViewHelper.setStyledText(view.playButtonView.durationTextView, text, context, true)

            view.setPlayPauseIcon(listener.getVoicePlaybackState(item) is StoryChatFragment.VoicePlaybackState.VoicePlayingState)

            view.playButtonView.setOnClickListener { listener.onVoiceClick(item) }

            view.tickImageView.visibility = View.VISIBLE

            // Apply styling
            BubbleStyler.Companion.applyBubbleStyle(item.position,
                    view,
                    view.outerContainerView,
                    view.llContainerView,
                    item.bubbleColor,
                    itemView.context)
        }

        /**
         * Shows the tick and draws it from isFinishRead with a fixed black colour, rather than a
         * colour taken from the content.
         */
        fun bindFinishState(item: MsgVoice) {
            view.tickImageView.visibility = View.VISIBLE
            view.setTickIcon(item.isFinishRead, "#000000")
        }
    }

    inner class EndingTextBubbleViewHolder(itemView: StoryEndingTextCell) : EndingViewHolder(itemView) {
        val view: View = itemView

        /**
         * An empty content string hides the bubble container, but the sender name is still bound
         * and styling still applied. This keeps a name-only ending row possible.
         */
        fun bind(item: EndingTextBubble, lastBubble: AbstractEndingBubble?) {
            val bubbleTextView = view as StoryEndingTextCell
            val context = itemView.context

            if (item.content.value.isEmpty()) {
                bubbleTextView.llBubbleContainer.visibility = View.GONE
            } else {
                bubbleTextView.llBubbleContainer.visibility = View.VISIBLE
                TextViewHelper.setStyledText(bubbleTextView.tvContent, item.content, context, false)
            }
            bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, bubbleTextView.tvName, context)

            BubbleStyler.Companion.applyBubbleStyle(item.position, bubbleTextView, bubbleTextView.llContainer, bubbleTextView.llBubbleContainer, item.bubbleColor, context)
        }
    }

    inner class EndingActionButtonViewHolder(itemListView: StoryEndingButtonList) : EndingViewHolder(itemListView) {
        val view: View = itemListView

        /**
         * Aligns the button list to the item's side, tints the side-specific background, and fills
         * the list with the item's buttons, routing each tap to onEndingButtonClick.
         */
        fun bind(item: EndingActionButton, lastBubble: AbstractEndingBubble?) {
            val buttonListView = view as StoryEndingButtonList
            val context = itemView.context
            val res = when (item.position) {
                Position.LEFT -> {
                    buttonListView.gravity = Gravity.LEFT
                    buttonListView.llContainer.gravity = Gravity.LEFT
                    R.drawable.reading_icon_bubble_left
                }
                Position.RIGHT -> {
                    buttonListView.gravity = Gravity.RIGHT
                    buttonListView.llContainer.gravity = Gravity.RIGHT
                    R.drawable.reading_icon_bubble_right
                }
            }

            // If the previous ending is a bubble with a non-empty name, this row's name is always
            // hidden, whatever its own name or side. Otherwise the usual bindSenderName rule
            // applies.
            if (lastBubble != null && lastBubble.name != null && !TextUtils.isEmpty(lastBubble.name?.value)) {
                buttonListView.tvName.visibility = View.GONE
                buttonListView.tvName.text = null
            } else {
                bindSenderName(item.name, lastBubble?.name, item.position == lastBubble?.position, buttonListView.tvName, context)
            }

            val drawable = context.resources.getDrawable(res, context.theme)
            drawable.setColorFilter(Color.parseColor(item.bubbleColor), PorterDuff.Mode.MULTIPLY)
            buttonListView.llActionButton.background = drawable

            // Padding is zeroed after the background is set, because setting a drawable background
            // can apply that drawable's own padding to the view.
            buttonListView.llActionButton.setPadding(0, 0, 0, 0)

            // This local object's name shadows the adapter's listener. That is why the adapter
            // callback is reached through this@StoryChatAdapter.
            val listener = object : StoryEndingButtonItem.OnButtonItemClickListener {
                override fun onItemClick(type: StoryEndingButtonType, action: String) {
                    this@StoryChatAdapter.listener.onEndingButtonClick(type, action)
                }
            }
            (view as StoryEndingButtonList).populateButtons(item.storyEndingButtonList, listener)
        }
    }

    inner class EndingSignatureViewHolder(itemView: SignatureCell) : EndingViewHolder(itemView) {
        val view: View = itemView

        /**
         * The side only sets the container gravity. The signature image is shown only when a file
         * path exists.
         */
        fun bind(item: EndingSignature) {
            val signatureView = view as SignatureCell
            val context = signatureView.context
            when (item.position) {
                Position.LEFT -> {
                    signatureView.llContainer.gravity = Gravity.LEFT
                }
                Position.RIGHT -> {
                    signatureView.llContainer.gravity = Gravity.RIGHT
                }
            }

            // An empty filePath hides the container. Otherwise Glide loads filePath directly,
            // without looking it up in mediaMap.
            if (item.filePath.isEmpty()) {
                signatureView.llContainer.visibility = View.GONE
            } else {
                signatureView.llContainer.visibility = View.VISIBLE
                glide.resumeRequests()
                glide.load(item.filePath).into(signatureView.ivSignature)
            }
        }
    }

    inner class EndingCentralTextViewHolder(itemView: CentralTextCell2) : EndingViewHolder(itemView) {
        val view: View = itemView

        /**
         * tvContent is nullable. If it is null the row stays blank.
         */
        fun bind(item: EndingCentralText) {
            val endingTextView = view as CentralTextCell2
            val content = item.content
            val context = itemView.context
            endingTextView.tvContent?.let {
                TextViewHelper.setStyledText(it, content, context, true)
            }
        }
    }

    inner class EndingAnimatedCentralTextViewHolder(itemView: AnimatedCentralText) : EndingViewHolder(itemView) {
        val view: View = itemView

        /**
         * A holder that has not yet been bound shows fromText, and bindEnding then animates it
         * towards toText. Once isBound is true, later binds show toText straight away, with no
         * animation.
         */
        fun bind(item: EndingAnimatedCentralText) {
            val animatedView = view as AnimatedCentralText
            val context = itemView.context

            if (isBound) {
                animatedView.tvContent?.let {
                    TextViewHelper.setStyledText(it, item.toText, context, true)
                }
            } else {
                animatedView.tvContent?.let {
                    TextViewHelper.setStyledText(it, item.fromText, context, true)
                }
            }

            if (adapterPosition == itemCount - 1) {
                val params = animatedView.llCentralTextContentContainer.layoutParams as LinearLayout.LayoutParams
                params.topMargin = context.resources.getDimensionPixelOffset(R.dimen.general_padding_30dp)
                animatedView.llCentralTextContentContainer.layoutParams = params
            }
        }
    }

    inner class EndingImageCentralTextViewHolder(itemView: CentralTextLayout) : EndingViewHolder(itemView) {
        val view: View = itemView

        /**
         * Replaces the root onContentClick listener set in onCreateViewHolder, so a tap on this
         * ending reports onEndingImageClick instead.
         */
        fun bindClick() {
            (view as CentralTextLayout).setOnClickListener { listener.onEndingImageClick() }
        }
    }

    inner class SceneLoadingViewHolder(itemView: SceneLoadingDialogView) : SceneViewHolder(itemView) {
        private val view: View = itemView

        /**
         * Visibility follows showSceneLoading directly. getItemViewType also picks this holder
         * when neither flag is set, and in that case the row is GONE.
         */
        fun bind() {
            if (showSceneLoading) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    inner class SceneRetryViewHolder(itemView: SceneDownloadRetryView) : SceneViewHolder(itemView) {
        private val view: SceneDownloadRetryView = itemView

        /**
         * The retry listener is attached only while the retry view is visible.
         */
        fun bind() {
            Logger.create(this@StoryChatAdapter.toString()).debug("SceneMediaRetryViewHolder SceneMediaRetryViewHolder")

            if (showSceneDownloadRetry) {
                view.visibility = View.VISIBLE
                // Retry first clears the retry flag and then sets loading, and each change
                // notifies the trailing row, before the host is asked to retry. The row therefore
                // rebinds as the loading view.
                view.onRetryBtnClickListener = object : SceneDownloadRetryView.OnRetryBtnClickListener {
                    override fun onRetryClick() {
                        showSceneDownloadRetry = false
                        showSceneLoading = true
                        listener.onRetryClick()
                    }
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Every holder is built from code-created custom views, not inflated layouts. Each creation
     * also records the parent's current width for central image sizing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        parentWidth = parent.width

        val viewHolder = when (viewType) {
            ViewType.BUBBLE_TEXT.type -> TextBubbleViewHolder(TextBubbleView(parent.context, null, 0))
            ViewType.CENTRAL_TEXT.type -> CentralTextViewHolder(CentralLinkTextView(parent.context, null, 0))
            ViewType.CENTRAL_TEXT_TRANSLATE.type -> CentralTextTranslateViewHolder(MtatTextCell(parent.context, null, 0))
            ViewType.CENTRAL_TEXT_WORD.type -> CentralTextTypeWriterViewHolder(TypeWriterTextCell(parent.context, null, 0))
            ViewType.CENTRAL_TEXT_LINE.type -> CentralTextLineViewHolder(LineTextCell(parent.context, null, 0))
            ViewType.BUBBLE_IMAGE.type -> ImageBubbleViewHolder(ImageBubbleView(parent.context, null, 0))
            ViewType.CENTRAL_IMAGE.type -> CentralImageViewHolder(CentralImageCell(parent.context, null, 0))
            ViewType.BUBBLE_CHAT.type -> ChatBubbleViewHolder(TextBubbleCell(parent.context, null, 0))
            ViewType.BUBBLE_CHAT_IMAGE.type -> ChatImageBubbleViewHolder(ImageBubbleCell(parent.context, null, 0))
            ViewType.MSG_TEXT.type -> MsgTextViewHolder(TextBubbleTickView(parent.context, null, 0))
            ViewType.MSG_IMAGE.type -> MsgImageViewHolder(ImageBubbleTickView(parent.context, null, 0))
            ViewType.ENDING_BUBBLE_TEXT.type -> EndingTextBubbleViewHolder(StoryEndingTextCell(parent.context, null, 0))
            ViewType.ENDING_ACTION_BUTTON.type -> EndingActionButtonViewHolder(StoryEndingButtonList(glide, parent.context, null, 0))
            ViewType.ENDING_SIGNATURE.type -> EndingSignatureViewHolder(SignatureCell(parent.context, null, 0))
            ViewType.ENDING_CENTRAL_TEXT.type -> EndingCentralTextViewHolder(CentralTextCell2(parent.context, null, 0))
            ViewType.ENDING_ANIMATED_CENTRAL_TEXT.type -> EndingAnimatedCentralTextViewHolder(AnimatedCentralText(parent.context, null, 0))
            ViewType.ENDING_IMAGE_CENTRAL_TEXT.type -> EndingImageCentralTextViewHolder(CentralTextLayout(parent.context, null, 0))
            // The loading and retry rows get a top padding of the 40dp-named dimension and fill
            // the width. Their height wraps their content.
            ViewType.SCENE_MEDIA_LOADING_VIEW.type -> {
                val view = SceneLoadingDialogView(parent.context)
                view.setPadding(0, parent.context.resources.getDimensionPixelOffset(R.dimen.general_padding_40dp), 0, 0)
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                SceneLoadingViewHolder(view)
            }
            ViewType.SCENE_MEDIA_RETRY_VIEW.type -> {
                val view = SceneDownloadRetryView(parent.context)
                view.setPadding(0, parent.context.resources.getDimensionPixelOffset(R.dimen.general_padding_40dp), 0, 0)
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                SceneRetryViewHolder(view)
            }
            ViewType.BUBBLE_VOICE.type -> VoiceBubbleViewHolder(VoiceBubbleView(parent.context, null, 0))
            ViewType.MSG_VOICE.type -> MsgVoiceViewHolder(VoiceBubbleView(parent.context, null, 0))
            else -> throw IllegalStateException("Impossible Happen")
        }

        // Every root view starts by reporting onContentClick. bindUrl's else and null-view
        // branches set the same action, and EndingImageCentralTextViewHolder.bindClick replaces
        // it.
        viewHolder.itemView?.setOnClickListener { listener.onContentClick() }
        return viewHolder
    }

    /**
     * Resolves the position to a range and binds the matching holder. Conversations also get
     * overlay visibility, tick refresh and, for the last row only, the entry effect. Endings
     * always go through bindEnding.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val currentItemType = resolveItem(position)
        Logger.create(this.toString()).debug("currentItemType = $currentItemType")
        when (currentItemType) {
            is ViewItem.ConversationItem -> {
                val conversationPosition = currentItemType.position
                // The previous conversation is passed on only if it is a bubble. After a central
                // text or image, or on row 0, the null value makes bindSenderName show the name.
                val lastConversation = if (conversationPosition > 0) {
                    val lastItem = items[conversationPosition - 1]
                    if (lastItem !is AbstractBubbleConversation) {
                        null
                    } else {
                        lastItem
                    }
                } else {
                    null
                }

                // The casts below rely on getItemViewType having chosen the holder class from this
                // same item.
                val currentItem = items[conversationPosition]
                when (holder) {
                    is TextBubbleViewHolder -> holder.bind(currentItem as TextBubble, lastConversation)
                    is CentralTextViewHolder -> holder.bind(currentItem as CentralText)
                    is CentralTextTranslateViewHolder -> holder.bind(currentItem as CentralText)
                    is CentralTextTypeWriterViewHolder -> holder.bind(currentItem as CentralText)
                    is CentralTextLineViewHolder -> holder.bind(currentItem as CentralText)
                    is ImageBubbleViewHolder -> holder.bind(currentItem as ImageBubble, lastConversation)
                    is CentralImageViewHolder -> holder.bind(currentItem as CentralImage)
                    is ChatBubbleViewHolder -> holder.bind(currentItem as ChatBubble, lastConversation)
                    is ChatImageBubbleViewHolder -> holder.bind(currentItem as ChatImageBubble, lastConversation)
                    is MsgTextViewHolder -> holder.bind(currentItem as MsgText, lastConversation)
                    is MsgImageViewHolder -> holder.bind(currentItem as MsgImage, lastConversation)
                    is VoiceBubbleViewHolder -> holder.bind(currentItem as VoiceBubble, lastConversation)
                    is MsgVoiceViewHolder -> holder.bind(currentItem as MsgVoice, lastConversation)
                }

                // Every conversation holder is a ContentViewHolder, so overlay visibility is
                // reapplied on every bind, which resets recycled replay views.
                if (holder is ContentViewHolder) {
                    applyOverlayVisibility(holder, currentItem, conversationPosition)
                }

                // Refreshes the read tick of message rows after the full bind. Row 0 is skipped
                // because position must be greater than 0.
                if (holder is ContentViewHolder && position > 0 && position != items.size) {
                    bindMsgContent(holder, conversationPosition)
                }

                // Only the newest conversation reaches bindBubble. needsBinding then limits its
                // effect to the first such bind after each addConversation.
                if (position == items.size - 1) {
                    bindBubble(holder as ContentViewHolder, position)
                }
            }
            is ViewItem.EndingItem -> {
                val endingPosition = currentItemType.endingPosition
                val currentEnding = endings[endingPosition]
                // The previous ending is used for the name rules only if it is an
                // AbstractEndingBubble. Conversations before the first ending are never looked at.
                val lastBubble = if (endingPosition > 0) {
                    val lastItem = endings[endingPosition - 1]
                    if (lastItem !is AbstractEndingBubble) {
                        null
                    } else {
                        lastItem
                    }
                } else {
                    null
                }
                when (holder) {
                    is EndingTextBubbleViewHolder -> holder.bind(currentEnding as EndingTextBubble, lastBubble)
                    is EndingActionButtonViewHolder -> holder.bind(currentEnding as EndingActionButton, lastBubble)
                    is EndingSignatureViewHolder -> holder.bind(currentEnding as EndingSignature)
                    is EndingCentralTextViewHolder -> holder.bind(currentEnding as EndingCentralText)
                    is EndingAnimatedCentralTextViewHolder -> holder.bind(currentEnding as EndingAnimatedCentralText)
                    is EndingImageCentralTextViewHolder -> holder.bindClick()
                }
                // Every ending row goes to bindEnding, which animates a holder only the first time
                // it is bound.
                bindEnding(holder as EndingViewHolder, endingPosition)
            }
            is ViewItem.SceneMediaViewItem -> {
                Logger.create(this.toString()).debug("SceneMediaViewItem SceneMediaViewItem")
                // The flags were already read in getItemViewType to pick the holder. Each holder
                // reads them again here to set its visibility.
                when (holder) {
                    is SceneLoadingViewHolder -> holder.bind()
                    is SceneRetryViewHolder -> holder.bind()
                }
            }
        }
    }

    /**
     * Makes the replay view GONE when the conversation has no overlayAction or when its timing is
     * PRESS. With AFTER timing it is shown unless the adapter-level overlayAction is set and this
     * is the checked position. Any other timing shows it. Tapping it reports onConversationClick.
     */
    private fun applyOverlayVisibility(holder: ContentViewHolder, conversation: AbstractConversation, position: Int) {
        holder.getReplayView().apply {
            setOnClickListener { listener.onConversationClick(conversation) }

            conversation.overlayAction?.let {
                when (it.timing) {
                    OverlayAction.Timing.AFTER -> {
                        // Example: with 3 items and no endings, itemCount is 4, so 4 - 1 - 1 = 2
                        // matches the last conversation. Each ending added moves the checked
                        // position by one.
                        if (overlayAction != null && itemCount - 1 - 1 == position) {
                            visibility = View.INVISIBLE
                        } else {
                            visibility = View.VISIBLE
                        }
                    }
                    OverlayAction.Timing.PRESS -> {
                        visibility = View.GONE
                    }
                    else -> {
                        visibility = View.VISIBLE
                    }
                }
            } ?: run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Only message holders react. The casts match because getItemViewType chose each message
     * holder from the same item type.
     */
    private fun bindMsgContent(holder: ContentViewHolder, position: Int) {
        if (position > 0 && position != items.size) {
            val msgConversation = items[position]
            when (holder) {
                is MsgTextViewHolder -> holder.bindFinishState(msgConversation as MsgText)
                is MsgImageViewHolder -> holder.bindFinishState(msgConversation as MsgImage)
                is MsgVoiceViewHolder -> holder.bindFinishState(msgConversation as MsgVoice)
            }
        }
    }

    // One extra row after the conversations and endings for the scene media loading / retry view
    override fun getItemCount(): Int {
        // Example: 5 conversations and 2 endings give 8 rows, with the scene row at position 7.
        return items.size + endings.size + 1
    }

    /**
     * Chooses the type for a row. CentralText splits four ways by its animation: Line, Word and
     * Translate each get their own cell, and any other value gets the plain central text cell.
     * Unknown model classes throw.
     */
    @SuppressWarnings("ComplexMethod")
    override fun getItemViewType(position: Int): Int {
        val currentItemType = resolveItem(position)
        return when (currentItemType) {
            is ViewItem.ConversationItem -> {
                when (val item = items[currentItemType.position]) {
                    is TextBubble -> ViewType.BUBBLE_TEXT.type
                    is CentralText -> {
                        when (item.animation) {
                            is CentralText.Animation.Line -> ViewType.CENTRAL_TEXT_LINE.type
                            is CentralText.Animation.Word -> ViewType.CENTRAL_TEXT_WORD.type
                            is CentralText.Animation.Translate -> ViewType.CENTRAL_TEXT_TRANSLATE.type
                            else -> ViewType.CENTRAL_TEXT.type
                        }
                    }
                    is ChatBubble -> ViewType.BUBBLE_CHAT.type
                    is MsgText -> ViewType.MSG_TEXT.type
                    is ImageBubble -> ViewType.BUBBLE_IMAGE.type
                    is ChatImageBubble -> ViewType.BUBBLE_CHAT_IMAGE.type
                    is MsgImage -> ViewType.MSG_IMAGE.type
                    is CentralImage -> ViewType.CENTRAL_IMAGE.type
                    is VoiceBubble -> ViewType.BUBBLE_VOICE.type
                    is MsgVoice -> ViewType.MSG_VOICE.type
                    else -> throw IllegalStateException("Impossible Happen")
                }
            }
            is ViewItem.EndingItem -> {
                when (endings[currentItemType.endingPosition]) {
                    is EndingTextBubble -> ViewType.ENDING_BUBBLE_TEXT.type
                    is EndingActionButton -> ViewType.ENDING_ACTION_BUTTON.type
                    is EndingSignature -> ViewType.ENDING_SIGNATURE.type
                    is EndingCentralText -> ViewType.ENDING_CENTRAL_TEXT.type
                    is EndingAnimatedCentralText -> ViewType.ENDING_ANIMATED_CENTRAL_TEXT.type
                    is EndingImageCentralText -> ViewType.ENDING_IMAGE_CENTRAL_TEXT.type
                    else -> throw IllegalStateException("Impossible Happen")
                }
            }
            is ViewItem.SceneMediaViewItem -> {
                // Loading wins when both flags are set and is also the default when neither is.
                // The trailing row is therefore always bound, and the loading holder hides it when
                // showSceneLoading is false.
                if (showSceneLoading) {
                    ViewType.SCENE_MEDIA_LOADING_VIEW.type
                } else if (showSceneDownloadRetry) {
                    ViewType.SCENE_MEDIA_RETRY_VIEW.type
                } else {
                    ViewType.SCENE_MEDIA_LOADING_VIEW.type // default
                }
            }
        }
    }

    /**
     * Appends by copying into a new array and sets needsBinding so the new last row animates. It
     * then marks the previous last conversation as read and notifies the insert at the old size.
     * Example: with 3 items, the new item goes to position 3, and item 2 is marked read and
     * rebound.
     */
    fun addConversation(item: AbstractConversation) {
        val lastPosition = items.size
        needsBinding = true

        val temp = items.toMutableList()
        temp.add(item)
        items = temp.toTypedArray()

        markFinishRead(lastPosition - 1)

        notifyItemInserted(lastPosition)
    }

    /**
     * Marks the newest conversation as read and rebinds it. On an empty list nothing happens.
     */
    fun markLastFinishRead() {
        markFinishRead(items.size - 1)
    }

    /**
     * Endings always follow every conversation, so the insert position is items.size plus the old
     * endings.size. For example, with 4 items and 1 ending the new ending goes to position 5. That
     * adapter position is returned to the caller.
     */
    fun addEnding(item: AbstractEnding): Int {
        val lastPosition = endings.size
        val position = items.size + lastPosition

        val temp = endings.toMutableList()
        temp.add(item)
        endings = temp.toTypedArray()

        notifyItemInserted(position)

        return position
    }

    fun isAnimating(): Boolean {
        // Each ?: binds tighter than ||, so a null view counts as not animating. Bubble slide-ins
        // and ending animations are not tracked here.
        return lineAnimatedTextView?.isAnimating() ?: false || typeWriterTextView?.isAnimating() ?: false || centralTextView?.isAnimating() ?: false
    }

    /**
     * Calls onAnimationFinished first, then finishes each tracked animation and drops its
     * reference. The line view shows all its lines, and the translate view is cancelled. The
     * typewriter is completed only if it is still animating and items is non-empty.
     */
    fun stopAnimations() {
        listener.onAnimationFinished()

        lineAnimatedTextView?.let {
            it.showAllLinesImmediately()
            lineAnimatedTextView = null
        }

        if (typeWriterTextView != null && typeWriterTextView?.isAnimating() as Boolean && items.isNotEmpty()) {
            // The cast requires the last conversation to be a CentralText. The typewriter is only
            // tracked for that case, since bindTypeWriter runs for the last row.
            val ending = items[items.size - 1] as CentralText
            typeWriterTextView?.showTextImmediately(ending.content.value)
            typeWriterTextView = null
        }

        centralTextView?.let {
            it.cancelAnimation()
            centralTextView = null
        }
    }

    /**
     * Hides the name only when both bubbles are on the same side and this bubble has no name or
     * its value equals the previous one. Example: two LEFT bubbles named the same hide the second
     * name, but the same name on RIGHT after LEFT is shown. Hidden names also get null text, so
     * recycled views never show a stale name.
     */
    private fun bindSenderName(sender: Text?, lastBubbleSender: Text?, isSameSender: Boolean, nameTextView: TextView, context: Context) {
        if ((sender == null || lastBubbleSender?.value == sender.value) && isSameSender) {
            nameTextView.visibility = View.GONE
            nameTextView.text = null
        } else {
            nameTextView.visibility = View.VISIBLE
            TextViewHelper.setStyledText(nameTextView, sender, context, false)
        }
    }

    /**
     * Runs the entry effect for the last conversation once. Bubbles of every kind slide in from
     * their side, and central text types, reveals by line or translates in, depending on its
     * holder. Plain central text and central images get no effect but still use up needsBinding.
     * Every content holder class has a branch.
     */
    private fun bindBubble(baseViewHolder: ContentViewHolder, position: Int) {
        if (needsBinding) {
            val context = baseViewHolder.itemView.context

            when (baseViewHolder) {
                is TextBubbleViewHolder -> {
                    val textBubble = baseViewHolder.view.llBubbleContainer
                    animateBubble(textBubble, position, (items[position] as TextBubble).position, context)
                }
                is ImageBubbleViewHolder -> {
                    val imageBubble = baseViewHolder.view.rlImageContainer
                    animateBubble(imageBubble, position, (items[position] as ImageBubble).position, context)
                }
                is ChatBubbleViewHolder -> {
                    val chatBubble = baseViewHolder.view.llContainerView
                    animateBubble(chatBubble, position, (items[position] as ChatBubble).position, context)
                }
                is ChatImageBubbleViewHolder -> {
                    val chatImageBubble = baseViewHolder.view.llcontainerView
                    animateBubble(chatImageBubble, position, (items[position] as ChatImageBubble).position, context)
                }
                is VoiceBubbleViewHolder -> {
                    val chatVoiceBubble = baseViewHolder.view.llContainerView
                    animateBubble(chatVoiceBubble, position, (items[position] as VoiceBubble).position, context)
                }
                is MsgTextViewHolder -> {
                    val msgTextBubble = baseViewHolder.view.llBubbleContainer
                    animateBubble(msgTextBubble, position, (items[position] as MsgText).position, context)
                }
                is MsgImageViewHolder -> {
                    val msgImageBubble = baseViewHolder.view.rlImageContainer
                    animateBubble(msgImageBubble, position, (items[position] as MsgImage).position, context)
                }
                is MsgVoiceViewHolder -> {
                    val msgVoiceBubble = baseViewHolder.view.llContainerView
                    animateBubble(msgVoiceBubble, position, (items[position] as MsgVoice).position, context)
                }
                is CentralTextViewHolder -> baseViewHolder.view
                is CentralTextTranslateViewHolder -> {
                    val mtatContent = baseViewHolder.view.mtatvContent
                    animateTranslate(mtatContent, position, items[position] as CentralText, context)
                }
                is CentralTextTypeWriterViewHolder -> {
                    val typeWriterContent = baseViewHolder.view.twtvContent
                    bindTypeWriter(typeWriterContent, position, items[position] as CentralText)
                }
                is CentralTextLineViewHolder -> {
                    val lineAnimatedTextView = baseViewHolder.view.latvContent
                    bindLineAnimated(lineAnimatedTextView, position, items[position] as CentralText)
                }
                is CentralImageViewHolder -> {
                    baseViewHolder.view.imageView
                    items[position] as CentralImage
                }
                else -> throw IllegalStateException("Holder Error")
            }
            // Cleared even when no effect ran, so only the next addConversation makes the last row
            // animate again.
            needsBinding = false
        }
    }

    /**
     * Gives a holder its ending effect on its first bind only. Bubble and button rows slide in
     * from their side, and the animated central text runs from fromText to toText. Signature,
     * plain central text and image rows get nothing, and isBound is set in every case.
     */
    private fun bindEnding(baseViewHolder: EndingViewHolder, position: Int) {
        if (!baseViewHolder.isBound) {
            val context = baseViewHolder.itemView.context
            when (baseViewHolder) {
                is EndingTextBubbleViewHolder -> {
                    // The container is looked up by resource id inside the ending cell, not
                    // through a cell property.
                    val textBubble = baseViewHolder.view.findViewById<MaxWidthLinearLayout>(R.id.llBubbleContainer)
                    animateEnding(textBubble, (endings[position] as EndingTextBubble).position, context)
                }
                is EndingActionButtonViewHolder -> {
                    val textBubble = baseViewHolder.view.findViewById<LinearLayout>(R.id.llContainer)
                    animateEnding(textBubble, (endings[position] as EndingActionButton).position, context)
                }
                is EndingSignatureViewHolder -> baseViewHolder.view
                is EndingCentralTextViewHolder -> baseViewHolder.view
                is EndingAnimatedCentralTextViewHolder -> {
                    val animatedCentralText = baseViewHolder.view as AnimatedCentralText
                    bindEndingAnimated(animatedCentralText, endings[position] as EndingAnimatedCentralText)
                }
                is EndingImageCentralTextViewHolder -> baseViewHolder.view
                else -> throw IllegalStateException("Holder Error")
            }
            baseViewHolder.isBound = true
        }
    }

    /**
     * Re-checks that this is the last conversation. clearAnimation drops any animation left on a
     * recycled view before the slide-in from the item's side starts, and the end of the slide-in
     * reports onAnimationFinished.
     */
    private fun animateBubble(view: View, position: Int, conversationPosition: Position, context: Context) {
        if (position == items.size - 1) {
            view.clearAnimation()

            val animation = BubbleAnimations.Companion.createSlideIn(conversationPosition, context)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    listener.onAnimationFinished()
                }

                override fun onAnimationStart(animation: Animation?) {}
            })

            view.startAnimation(animation)
        }
    }

    /**
     * For the last row only, types the item's full text and reports onAnimationFinished when done.
     * It stores the view so that isAnimating and stopAnimations can reach it. A null view does
     * nothing.
     */
    private fun bindTypeWriter(typeWriterTextView: TypeWriterTextView?, position: Int, conversation: CentralText) {
        if (position == items.size - 1 && typeWriterTextView != null) {
            typeWriterTextView.animationCompleted = {
                listener.onAnimationFinished()
            }

            typeWriterTextView.startTyping(conversation.content.value)

            // The parameter shadows the adapter property, so the field is assigned through
            // this@StoryChatAdapter.
            this@StoryChatAdapter.typeWriterTextView = typeWriterTextView
        }
    }

    /**
     * For the last row only, starts the cell's line-by-line reveal, reports completion through
     * onAnimationFinished, and stores the view for stopAnimations.
     */
    private fun bindLineAnimated(v: LineAnimatedTextView?, position: Int, conversation: CentralText) {
        if (position == items.size - 1 && v != null) {
            v.animationCompleted = {
                listener.onAnimationFinished()
            }

            v.startLineAnimation()
            // The parameter is named v here, so the plain name refers to the adapter field.
            lineAnimatedTextView = v
        }
    }

    /**
     * The cast to Translate holds because getItemViewType assigns CENTRAL_TEXT_TRANSLATE rows only
     * to items with that animation. Its position sets the direction passed to animateIn, and the
     * view is stored for stopAnimations.
     */
    private fun animateTranslate(centralTextView: CentralTextView?, position: Int, conversation: CentralText, context: Context) {
        if (position == items.size - 1 && centralTextView != null) {
            centralTextView.animationCompleted = {
                listener.onAnimationFinished()
            }

            val translate = conversation.animation as CentralText.Animation.Translate
            centralTextView.animateIn(translate.position)

            this@StoryChatAdapter.centralTextView = centralTextView
        }
    }

    /**
     * Uses the same slide-in as animateBubble, but with no last-row check and an empty listener,
     * so ending slide-ins never report onAnimationFinished.
     */
    private fun animateEnding(view: View, conversationPosition: Position, context: Context) {
        view.clearAnimation()

        val animation = BubbleAnimations.Companion.createSlideIn(conversationPosition, context)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}
        })

        view.startAnimation(animation)
    }

    /**
     * Hands both texts to the view and starts its from-to animation with an empty completion
     * callback. The holder already shows fromText from its first bind, so the animation starts
     * from what is on screen.
     */
    private fun bindEndingAnimated(animatedCentralText: AnimatedCentralText, conversation: EndingAnimatedCentralText) {
        animatedCentralText.mAnimatedFromText = conversation.fromText
        animatedCentralText.mAnimatedToText = conversation.toText
        animatedCentralText.animationCompleted = { }
        animatedCentralText.startAnimation()
    }

}
