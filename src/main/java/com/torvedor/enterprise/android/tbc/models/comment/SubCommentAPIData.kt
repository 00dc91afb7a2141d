/*
 * Holds one page of replies to a primary comment, along with paging cursors and a remaining count.
 * It exposes the cursors as a PagingModel in the same way as CommentAPIData.
 */
package com.torvedor.enterprise.android.tbc.models.comment

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.base.entity.PagingModel
import com.torvedor.enterprise.android.tbc.models.common.Paging
import java.io.Serializable

data class SubCommentAPIData(
    @SerializedName(value = "paging")
    val paging: Paging? = null,
    @SerializedName(value = "primaryComment")
    val primaryComment: CommentItem? = null,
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
     * If paging or its inner paging is null, both cursors come back null.
     */
    fun getPagingModel(): PagingModel = PagingModel(getPagingBefore(), getPagingAfter())
}
