/*
 * Represents a comment written on the device that the server has not yet accepted. It uses
 * ICommentContract so it can be shown beside CommentItem. The mutable state drives isShowError and
 * isSending. Unlike CommentItem, authorship comes from checking the reader against the given story
 * UUID.
 */
package com.torvedor.enterprise.android.tbc.models.comment

import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.chat.Position

data class PendingCommentItem(
    @get:JvmName("contentValue") val content: String,
    private val reader: ProfileInfo.ReaderInfo,
    @get:JvmName("bubbleColorValue") val bubbleColor: String? = null,
    @get:JvmName("profileAvatarValue") val profileAvatar: String? = null,
    var state: State = State.NONE
) :
    ICommentContract {

    // ICommentContract is a Java interface, so its getters are implemented as functions.
    override fun getContent(): String = content

    override fun getBubbleColor(): String? = bubbleColor

    override fun getProfileAvatar(): String? = profileAvatar

    override fun getUsername(): String? = reader.displayName

    fun isShowError(): Boolean = state == State.ERROR

    fun isSending(): Boolean = state == State.SENDING

    /**
     * state is a constructor property, so changing it changes both equality and hashCode.
     */
    override fun isEqual(contract: ICommentContract): Boolean {
        return this == contract
    }

    override fun getPosition(storyUUID: String): Position {
        return if (reader.isAuthor(storyUUID)) Position.RIGHT
        else Position.LEFT
    }

    override fun getIsAuthor(storyUUID: String): Boolean {
        return reader.isAuthor(storyUUID)
    }

    enum class State {
        ERROR, SENDING, NONE
    }

}
