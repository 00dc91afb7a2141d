/*
 * Models one comment from the API, with its story, reader, timestamps and nested replies. It
 * implements ICommentContract so list code can treat it the same way as a PendingCommentItem. Gson
 * fills the constructor fields. bubbleColor is declared outside the constructor, so it must be set
 * after parsing and is left out of equals, hashCode and copy.
 */
package com.torvedor.enterprise.android.tbc.models.comment

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.chat.Position
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import java.io.Serializable

data class CommentItem(
    @SerializedName(value = "uuid")
    val uuid: String? = null,
    @SerializedName(value = "story")
    val story: StoryInfo? = null,
    @SerializedName(value = "reader")
    val reader: ProfileInfo.ReaderInfo? = null,
    @SerializedName(value = "content")
    @get:JvmName("contentValue")
    val content: String? = null,
    @SerializedName(value = "createAt")
    val createAt: String? = null,
    @SerializedName(value = "updateAt")
    val updateAt: String? = null,
    @SerializedName(value = "associationType")
    val associationType: AssociationType? = null,
    @SerializedName(value = "blocked")
    val blocked: Boolean? = null,
    @SerializedName(value = "subCommentCount")
    val subCommentCount: Int? = null,
    @SerializedName(value = "subCommentList")
    val subCommentList: List<CommentItem>? = null
) : ICommentContract, Serializable {

    /**
     * The JVM getter is renamed so it does not clash with the getBubbleColor() override.
     */
    @get:JvmName("bubbleColorValue")
    var bubbleColor: String? = null

    // ICommentContract is a Java interface, so its getters are implemented as functions.
    override fun getContent(): String? = content

    override fun getBubbleColor(): String? = bubbleColor

    override fun getUsername(): String? = reader?.displayName

    override fun getProfileAvatar(): String? = reader?.avatar

    /**
     * storyUUID is ignored here. Only associationType decides the side, so a null or READER value
     * gives LEFT.
     */
    override fun getPosition(storyUUID: String): Position {
        return if (this.associationType == AssociationType.AUTHOR) Position.RIGHT
        else Position.LEFT
    }

    /**
     * Data-class equality needs another CommentItem with equal constructor fields. Items that
     * differ only in bubbleColor compare equal, and a PendingCommentItem never does.
     */
    override fun isEqual(contract: ICommentContract): Boolean = this == contract

    /**
     * Like getPosition, this ignores storyUUID and treats a null associationType as not the
     * author.
     */
    override fun getIsAuthor(storyUUID: String): Boolean {
        return associationType == AssociationType.AUTHOR
    }

    enum class AssociationType {
        AUTHOR, READER
    }

}
