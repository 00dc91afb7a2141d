package com.torvedor.enterprise.android.tbc.models.comment

import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.chat.Position

data class PendingCommentItem(
    override val content: String,
    private val reader: ProfileInfo.ReaderInfo,
    override val bubbleColor: String? = null,
    override val profileAvatar: String? = null,
    var state: State = State.NONE
) :
    ICommentContract {

    override val username: String?
        get() = reader.displayName

    fun isShowError(): Boolean = state == State.ERROR

    fun isSending(): Boolean = state == State.SENDING

    /**
     * state is a constructor property, so the same pending comment stops being equal to an earlier
     * copy once its state changes.
     */
    override fun isEqual(contract: ICommentContract): Boolean {
        return this == contract
    }

    /**
     * Unlike a fetched comment, the side is decided by asking reader whether it authored the given
     * story.
     */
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
