/*
 * Holds two nullable cursor strings, before and after, that the merge methods overwrite from a
 * newer model, and flags whether the after chain has broken.
 */
package com.torvedor.enterprise.android.tbc.base.entity

data class PagingModel(
        var before: String? = null,
        var after: String? = null
) {
    var isRecordBroken: Boolean = false

    fun refreshPagingModel() {
        before = null
        after = null
    }

    fun mergeBefore(newPagingModel: PagingModel) {
        this.before = newPagingModel.before
    }

    fun mergeAfter(newPagingModel: PagingModel) {
        // For example, a stored after of "x" and an incoming before of "y" marks a break, so both
        // cursors are replaced; matching values keep the old before.
        isRecordBroken = this.after != newPagingModel.before
        if (isRecordBroken) {
            this.after = newPagingModel.after
            this.before = newPagingModel.before
        } else {
            this.after = newPagingModel.after
        }
    }

    fun canDoRefreshing(): Boolean {
        return this.before != null
    }
}
