/*
 * Holds one page of story comments parsed by Gson, along with paging cursors and a remaining
 * count. Callers read the cursors through getPagingModel, which pulls them out of the nested
 * paging object.
 */
package com.torvedor.enterprise.android.tbc.models.comment

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.base.entity.PagingModel
import com.torvedor.enterprise.android.tbc.models.common.Paging
import java.io.Serializable

data class CommentAPIData(
    @SerializedName(value = "paging")
    val paging: Paging? = null,
    @SerializedName(value = "storyCommentList")
    val storyCommentList: List<CommentItem> = ArrayList(),
    @SerializedName(value = "remainCount")
    val remainCount: Int? = null
) : Serializable {

    private fun getPagingAfter(): String? {
        return paging?.paging?.after
    }

    private fun getPagingBefore(): String? {
        return paging?.paging?.before
    }

    /**
     * If paging or its inner paging is null, the cursor is null, so the model can hold two nulls.
     */
    fun getPagingModel(): PagingModel = PagingModel(getPagingBefore(), getPagingAfter())
}
