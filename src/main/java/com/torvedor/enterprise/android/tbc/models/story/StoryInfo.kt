/*
 * A Gson-mapped story record that holds metadata, counts, episodes and state, and can flatten
 * itself into ContentValues for a local database row. Gson fills the fields through the
 * @SerializedName keys. The companion constants name the database columns, and several of them
 * differ from the JSON keys, for example storyName is stored as "name" and image as "imageUrl". In
 * the row, plain strings are stored as they are, while lists, nested objects and enums are stored
 * as JSON text made by a new Gson from createGson.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.ContentValues
import android.content.Context
import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.common.cache.TimeProvider
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.createGson
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.NumberAbbreviator
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

data class StoryInfo @JvmOverloads constructor(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("storyName")
    var storyName: String? = null,
    @SerializedName("author")
    var author: String? = null,
    @SerializedName("warningList")
    var warningList: ArrayList<String>? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("commentCount")
    var commentCount: BigDecimal? = null,
    @SerializedName("viewCount")
    var viewCount: BigDecimal? = null,
    @SerializedName("promotionList")
    var promotionList: ArrayList<String>? = null,
    @SerializedName("storyAdditionalInfoList")
    var additionalInfoList: ArrayList<StoryInfo.AdditionalInfo>? = null,
    @SerializedName("storyEndingStoryCTAMap")
    var storyEndingStoryCTAMap: StoryEndingCTAMap? = null,
    @SerializedName("storyEpisodeList")
    var storyEpisode: ArrayList<StoryEpisode> = arrayListOf(),
    @SerializedName("image")
    var image: MediaSealItem? = null,
    @SerializedName("lastRelease")
    var lastRelease: String? = null,
    @SerializedName("createAt")
    var createAt: String? = null,
    @SerializedName("updateAt")
    var updateAt: String? = null,
    @SerializedName("type")
    var type: StoryType? = null,
    @SerializedName("category")
    var category: String? = null,
    @SerializedName("shareUrl")
    var shareUrl: String? = null,
    @SerializedName("lastEpisode")
    var lastEpisode: StoryEpisode? = null,
    @SerializedName("stage")
    var stage: StoryStage? = StoryStage.RELEASE,
    @SerializedName("status")
    var status: StoryStatus? = null,
    @SerializedName("bookmark")
    var bookmark: String? = null,
    @SerializedName("backonCurrentCount")
    var backonCurrentCount: Int? = null,
    @SerializedName("backonTargetCount")
    var backonTargetCount: Int? = null,
    @SerializedName("suggested")
    var suggested: Boolean? = null
) : Serializable {

    // These are plain vals, not const, so Java code reaches them through companion getters. They
    // are the column keys used by toContentValuesForDatabase, not the JSON keys.
    companion object {
        @Suppress("unused")
        val FIELD_NAME_UUID = "uuid"

        @Suppress("unused")
        val FIELD_NAME_STORY_NAME = "name"

        @Suppress("unused")
        val FIELD_NAME_AUTHOR = "author"

        @Suppress("unused")
        val FIELD_NAME_WARNING_LIST = "warnings"

        @Suppress("unused")
        val FIELD_NAME_DESCRIPTION = "description"

        @Suppress("unused")
        val FIELD_NAME_COMMENT_COUNT = "commentCount"

        @Suppress("unused")
        val FIELD_NAME_VIEW_COUNT = "viewCount"

        @Suppress("unused")
        val FIELD_NAME_PROMOTION_LIST = "promotions"

        @Suppress("unused")
        val FIELD_NAME_ADDITION_INFO_LIST = "additionalInfos"

        @Suppress("unused")
        val FIELD_NAME_STORY_ENDING_CTA_MAP = "storyEndingCTA"

        @Suppress("unused")
        val FIELD_NAME_STORY_EPISODE_LIST = "storyEpisodeList"

        @Suppress("unused")
        val FIELD_NAME_IMAGE = "imageUrl"

        @Suppress("unused")
        val FIELD_NAME_LAST_RELEASE = "lastReleaseDate"

        @Suppress("unused")
        val FIELD_NAME_CREATE_AT = "createDate"

        @Suppress("unused")
        val FIELD_NAME_UPDATE_AT = "updateAtDate"

        @Suppress("unused")
        val FIELD_NAME_TYPE = "type"

        @Suppress("unused")
        val FIELD_NAME_CATEGORY = "category"

        @Suppress("unused")
        val FIELD_NAME_SHARE_URL = "shareUrl"

        @Suppress("unused")
        val FIELD_NAME_LAST_EPISODE = "lastEpisode"

        @Suppress("unused")
        val FIELD_NAME_STAGE = "stage"

        @Suppress("unused")
        val FIELD_NAME_STATUS = "status"

        @Suppress("unused")
        val FIELD_NAME_BOOKMARK = "bookmark"
    }

    // Declared in the class body rather than the constructor, so equals, hashCode, toString and
    // copy ignore it. A copy() starts with an empty list here even when the source list is filled.
    var displayStoryEpisode: ArrayList<StoryEpisode> = arrayListOf()

    // Returns the list instance itself, not a copy, so any change the caller makes shows up in
    // displayStoryEpisode.
    fun getStoryEpisodeForDisplay(): ArrayList<StoryEpisode> {
        return displayStoryEpisode
    }

    // The date comes from lastEpisode.publishAt, not from the updateAt field. The result is null
    // when lastEpisode or its publishAt is null. Otherwise the string is parsed with the current
    // time from the same provider as the second argument.
    fun getUpdateAtDate(): Date? {
        return lastEpisode?.publishAt?.let {
            TimeProvider.INSTANCE.parse(it, TimeProvider.INSTANCE.now())
        }
    }

    // Label and url pair. In the database the whole list is stored as one JSON array column.
    data class AdditionalInfo(
        @SerializedName("label")
        val label: String? = null,
        @SerializedName("url")
        val url: String? = null
    ) : Serializable

    // Returns "" when commentCount is null. Otherwise it returns the abbreviator's text for the
    // number.
    fun getTotalCommentCountWithUnit(context: Context): String {
        var totalCommentCount = ""
        commentCount?.let { n ->
            totalCommentCount = NumberAbbreviator.formatValue(n, context)
        }
        return totalCommentCount
    }

    // Same as the comment count, but a null result from formatValue is also turned into "".
    fun getTotalViewCountWithUnit(context: Context): String {
        var totalViewCount = ""
        viewCount?.let { n ->
            totalViewCount = NumberAbbreviator.formatValue(n, context) ?: ""
        }
        return totalViewCount
    }

    // Each call builds its own Gson. Gson turns a null object into the text "null", so a null
    // image, list or enum is stored as the string "null", while a null plain string such as author
    // is stored as SQL NULL. storyEpisode, the counts, bookmark, the backon counts and suggested
    // are not written.
    fun toContentValuesForDatabase(): ContentValues = ContentValues().apply {
        val gson = createGson()
        put(FIELD_NAME_UUID, uuid)
        put(FIELD_NAME_STORY_NAME, storyName)
        put(FIELD_NAME_AUTHOR, author)
        put(FIELD_NAME_DESCRIPTION, description)
        put(FIELD_NAME_IMAGE, gson.toJson(image))
        put(FIELD_NAME_CATEGORY, category)
        put(FIELD_NAME_WARNING_LIST, gson.toJson(warningList))
        put(FIELD_NAME_ADDITION_INFO_LIST, gson.toJson(additionalInfoList))
        put(FIELD_NAME_PROMOTION_LIST, gson.toJson(promotionList))
        put(FIELD_NAME_STORY_ENDING_CTA_MAP, gson.toJson(storyEndingStoryCTAMap))
        put(FIELD_NAME_CREATE_AT, createAt)
        put(FIELD_NAME_LAST_RELEASE, lastRelease)
        put(FIELD_NAME_UPDATE_AT, updateAt)
        put(FIELD_NAME_SHARE_URL, shareUrl)
        put(FIELD_NAME_LAST_EPISODE, gson.toJson(lastEpisode))
        put(FIELD_NAME_TYPE, gson.toJson(type))
        put(FIELD_NAME_STATUS, gson.toJson(status))
        // Enums such as stage become quoted JSON strings, not bare names, so anything reading the
        // column back must parse it as JSON.
        put(FIELD_NAME_STAGE, gson.toJson(stage))
    }
}
