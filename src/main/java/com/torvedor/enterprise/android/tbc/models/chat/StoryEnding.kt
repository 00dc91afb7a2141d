/*
 * StoryEnding works out in its constructor which kind of ending the reader has reached, using the
 * story info, the current episode and scene, and the sort order, and stores it in mType.
 * getEndingItems turns that type into an array of display items. It picks the matching entry from
 * the story's CTA map. buildGeneralEndingItems then builds the episode text, signature, author
 * bubbles and optional action button, and a central text item is added last. When mType is NONE or
 * the chosen CTA entry is null, the array is empty. The init block may write a stage into the
 * passed StoryInfo, so that object is changed as a side effect.
 */
package com.torvedor.enterprise.android.tbc.models.chat

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.utils.ui.color.ColorHex
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment.SortOrder
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap.CommonStoryEndingCTAItem
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap.CommonStoryEndingCTAItem.AuthorMessageItem
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryStage
import com.torvedor.enterprise.android.tbc.models.story.StoryType
import com.tbcstory.app.android.R
import java.io.Serializable

/**
 * mType is computed once, in init, from these values, so reassigning these vars later does not
 * recompute it.
 */
class StoryEnding(var mStoryInfo: StoryInfo? = null ,
                  var mCurrentEpisodeIndex: Int = 0,
                  var mCurrentSceneIndex: Int = 0,
                  var mCurrentEpisodeScenesSize: Int = 0,
                  var mEpisodeOrder: SortOrder = SortOrder.DESCENDING) :Serializable {
    enum class Type(val type: Int):Serializable {
        TO_NEXT_EPISODE(0),
        NO_NEXT_EPISODE(1),
        WHOLE_STORY_END(2),
        NONE(3)
    }
    var mType = Type.NONE

    init {
        mType=Type.NONE
        val storyInfo = mStoryInfo
        // This needs the display episode list to be non-null and to hold mCurrentEpisodeIndex.
        // Otherwise indexing it throws instead of leaving mType as NONE.
        if ( storyInfo != null && storyInfo.getStoryEpisodeForDisplay()!![mCurrentEpisodeIndex] != null){
            // The episode that counts as last depends on list order. With 5 episodes in ascending
            // order it is index 4. In descending order the newest episode is first, so it is index
            // 0.
            val lastEpisodeIndex = when(mEpisodeOrder){
                SortOrder.ASCENDING -> (storyInfo.getStoryEpisodeForDisplay()?.size ?: 0) -1
                SortOrder.DESCENDING -> 0
            }
            // Only the final scene counts as an ending. With 12 scenes, that is scene index 11;
            // any other index leaves NONE.
            if (mCurrentSceneIndex == mCurrentEpisodeScenesSize -1){
                //已到本集最后一个场景
                if (mCurrentEpisodeIndex == lastEpisodeIndex ) {
                    //已是最后一集，未设置阶段时视为连载中
                    if (storyInfo.stage == null) {
                        // This writes into the shared StoryInfo, so later readers of
                        // storyInfo.stage see RELEASE too.
                        storyInfo.stage = StoryStage.RELEASE
                    }
                    val stage = storyInfo.stage
                    when(stage){
                        StoryStage.RELEASE -> {
                            //没有最新剧集了
                            mType = Type.NO_NEXT_EPISODE
                        }
                        StoryStage.COMPLETED -> {
                            mType = Type.WHOLE_STORY_END
                        }
                        else -> {
                            mType = Type.NONE
                        }
                    }
                } else {
                    //去下一集
                    mType = Type.TO_NEXT_EPISODE
                }
            } else {
                //目前不在末尾位置
                mType=Type.NONE
            }
        }
    }

    /**
     * A null, empty or whitespace-only endingText all become "". Otherwise the text is returned as
     * is.
     */
    private fun getEndingTextFromCTA(context: Context?, title: String?, ctaItem: CommonStoryEndingCTAItem): String {
        return if (ctaItem.endingText.isNullOrBlank()) {
            ""
        }else{
            ctaItem.endingText ?: ""
        }
    }

    /**
     * The CTA's own array is returned, not a copy, so changes made by buildGeneralEndingItems also
     * change the item held in the CTA map.
     */
    private fun getEndingAuthorMessageFromCTA(ctaItem: CommonStoryEndingCTAItem): Array<AuthorMessageItem> {
        return if (ctaItem.messages?.isNotEmpty() == true) {
            ctaItem.messages!!
        } else {
            emptyArray()
        }
    }

    fun getEndingItems(context: Context): Array<AbstractEnding> {
        val returnItems = mutableListOf<AbstractEnding>()
        val authorName = mStoryInfo?.author
        // The title falls back to "" when the episode or its title is missing.
        val title = mStoryInfo?.getStoryEpisodeForDisplay()?.get(mCurrentEpisodeIndex)?.title ?: ""
        val ctaMap = mStoryInfo?.storyEndingStoryCTAMap
        // The title is formatted twice: first into the episode title string, then into the tips
        // string.
        val episodeTitle = context.getString(R.string.story_message_end_episode_text_content, title)
        val episodeTips = context.getString(R.string.story_message_end_episode_text, episodeTitle)
        when(mType){
            Type.TO_NEXT_EPISODE -> {
                // Each type reads its own CTA entry. If that entry is null, this method returns an
                // empty array.
                val ctaItem = ctaMap?.continueItem
                if (ctaItem!=null){
                    val uiText = getEndingTextFromCTA(context, title, ctaItem)
                    val authorMsgArray = getEndingAuthorMessageFromCTA(ctaItem)
                    val signUrl = ctaItem.sign?.getExpectedURL(context) ?: ""
                    val buttons = ctaItem.buttons ?: emptyArray()
                    returnItems.addAll(buildGeneralEndingItems(
                        context,
                        uiText, episodeTips, authorMsgArray, signUrl, buttons, authorName ?: ""
                    ))
                    // Only this case adds a static central text. The other two cases add the
                    // animated typing/offline pair instead.
                    val centralText = EndingImageCentralText()
                    returnItems.add(centralText)
                }
            }
            Type.NO_NEXT_EPISODE -> {
                //生成未完结的样式
                var ctaItem = ctaMap?.toBeContinueItem
                //回归故事
                if(mStoryInfo != null && mStoryInfo?.type == StoryType.BACK_ON){
                    // For BACK_ON stories upcomingItem replaces toBeContinueItem. If upcomingItem
                    // is null, no items are built, even when toBeContinueItem exists.
                    ctaItem = ctaMap?.upcomingItem
                }
                if (ctaItem !=null){
                    val uiText = getEndingTextFromCTA(context, title, ctaItem)
                    val authorMsgArray = getEndingAuthorMessageFromCTA(ctaItem)
                    val signUrl = ctaItem.sign?.getExpectedURL(context) ?: ""
                    val buttons = ctaItem.buttons ?: emptyArray()
                    returnItems.addAll(buildGeneralEndingItems(context, uiText, episodeTips,authorMsgArray, signUrl, buttons, authorName ?: ""))
                    //添加中间文字动画
                    returnItems.add(buildEndingAnimatedCentralText(context, authorName ?: ""))
                }
            }
            Type.WHOLE_STORY_END -> {
                //生成完结的样式
                val ctaItem = ctaMap?.endedItem
                if (ctaItem != null) {
                    val uiText = getEndingTextFromCTA(context, title, ctaItem)
                    val authorMsgArray = getEndingAuthorMessageFromCTA(ctaItem)
                    val signUrl = ctaItem.sign?.getExpectedURL(context) ?: ""
                    val buttons = ctaItem.buttons ?: emptyArray()
                    returnItems.addAll(buildGeneralEndingItems(context, uiText, episodeTips, authorMsgArray, signUrl, buttons, authorName ?: ""))
                    //添加中间文字动画
                    returnItems.add(buildEndingAnimatedCentralText(context, authorName ?: ""))
                }
            }
            else -> {}
        }
        return returnItems.toTypedArray()
    }

    private fun buildGeneralEndingItems(context: Context, uiText: String?, episodeTips: String, authorMsgArray: Array<AuthorMessageItem>,
                                        signUrl: String, buttons: Array<StoryEndingButton>, authorName: String): List<AbstractEnding> {
        // The order of adds here is the display order: episode text, signature, bubbles, then
        // buttons.
        val returnList = mutableListOf<AbstractEnding>()

        // The episode tips show only when the CTA has no ending text. The central text item
        // shows the CTA's ending text in the other case.
        returnList.add(buildEndingEpisodeText(context, if (uiText.isNullOrEmpty()) episodeTips else uiText))

        //signature
        returnList.add(buildEndingSignature(signUrl))

        val storyAuthor = mStoryInfo?.author ?: ""
        // With no messages, one bubble with the story author and empty content still appears.
        if (authorMsgArray.isEmpty()){
            returnList.add(buildEndingTextBubble(context, storyAuthor,""))
        } else {
            // Only the first message gets the story author as a default. Later messages with an
            // empty author keep it empty.
            authorMsgArray[0].also {
                if(it.author.isEmpty()){
                    it.author = storyAuthor
                }
            }
            authorMsgArray.forEach {
                // Messages whose content is null or empty give no bubble, so a list like [first,
                // second] where the first has no content yields one bubble.
                it.content?.let { content ->
                    if (content.isNotEmpty()){
                        returnList.add(buildEndingTextBubble(context, it.author, content))
                    }
                }
            }
        }

        //actionbuttons
        val hasFollowButton = buttons.any{it.buttonType != null}
        if (hasFollowButton){
            returnList.add(buildEndingActionButton(context, authorName, buttons))
        }
        return returnList
    }

    private fun buildEndingSignature(signUrl: String?): EndingSignature {
        return EndingSignature(signUrl, Position.RIGHT)
    }

    private fun buildEndingEpisodeText(context: Context, content: String?): EndingCentralText {
        // Every Text in this class is built with the same argument list, with 30 in the sixth
        // place.
        val textStr = Text(content, null, null, null, null, 30, null)
        textStr.textColor = ColorHex.Companion.colorToHex(context, R.color.colorWhite)
        textStr.fontSize = Text.Size.SMALL
        return EndingCentralText(textStr)
    }

    //作者输入中与下线的两段文字
    private fun buildEndingAnimatedCentralText(context: Context, authorName: String): EndingAnimatedCentralText {
        // Both lines put the author name into their own string resource and share the warm gray
        // color and small size.
        val textStrings = authorName.let {
            val preText = Text("${context.getString(R.string.story_message_end_author_typing,it)}", null, null, null, null, 30, null)
            preText.fontSize = Text.Size.SMALL
            preText.textColor = ColorHex.Companion.colorToHex(context, R.color.colorWarmGray)

            val preText2 = Text("${context.getString(R.string.story_message_end_author_offline, it)}", null, null, null, null, 30, null)
            preText2.textColor = ColorHex.Companion.colorToHex(context, R.color.colorWarmGray)
            preText2.fontSize = Text.Size.SMALL
            return@let arrayOf(
                preText,
                preText2
            )
        }
        return EndingAnimatedCentralText(textStrings[0], textStrings[1])
    }

    private fun buildEndingActionButton(context: Context, authorName: String, buttons: Array<StoryEndingButton>): EndingActionButton {
        // The button item's label is the author name, not the button text.
        val buttonText = Text(authorName, null, null, null, null, 30, null)
        val textColor = ColorHex.Companion.colorToHex(context, R.color.colorWhite)
        val shareUrl = mStoryInfo?.shareUrl ?: ""
        // Without a share URL, every SHARE button is dropped.
        val modifyButtons = if (shareUrl.isEmpty()) {
            buttons.filter { //删除分享对象
                !(it.buttonType == StoryEndingButtonType.SHARE )
            }.toTypedArray()
        } else {
            buttons
        }

        //设置了browse，但是没有action时，把browse删除掉
        val removeBrowseItem = modifyButtons.any {
            // A BROWSE button whose action is null or empty sets this flag. Then every BROWSE
            // button is removed, including ones that have an action. For example, with two BROWSE
            // buttons where only one has an action, both are dropped.
            it.buttonType == StoryEndingButtonType.BROWSE && it.getAction(context)?.isEmpty() ?: true
        }

        val handledModifyButtons = if (removeBrowseItem) {
            modifyButtons.filter {
                it.buttonType != StoryEndingButtonType.BROWSE
            }.toTypedArray()
        } else {
            modifyButtons
        }

        // Because the filtering runs after the check in buildGeneralEndingItems, the item can
        // carry an empty button array, for example when the only button was SHARE and there is no
        // share URL.
        return EndingActionButton(buttonText, textColor, Position.RIGHT, handledModifyButtons)
    }

    /**
     * The content text is black. The separate color passed in is yellow.
     */
    private fun buildEndingTextBubble(context: Context, authorName: String, uiText: String): EndingTextBubble {
        val name = Text(authorName, null, null, null, null, 30, null)
        val content = Text(uiText, null, null, null, null, 30, null)
        content.textColor = ColorHex.Companion.colorToHex(context, R.color.colorBlack)
        val textColor = ColorHex.Companion.colorToHex(context, R.color.colorYellow)
        return EndingTextBubble(content, name, textColor, Position.RIGHT)
    }
}
