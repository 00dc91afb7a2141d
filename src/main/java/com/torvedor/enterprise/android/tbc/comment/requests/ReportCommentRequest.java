/*
 * Carries a report on one comment: the storyUuid, the commentUuid and the reason text, under Gson
 * field names. All three are checked for null in that order and the first null one throws, so no
 * built instance holds a null field.
 */
package com.torvedor.enterprise.android.tbc.comment.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ReportCommentRequest implements Serializable {
    @SerializedName("commentUuid")
    private final String commentUuid;
    @SerializedName("reason")
    private final String reason;
    @SerializedName("storyUuid")
    private final String storyUuid;

    public ReportCommentRequest(String storyUuid, String commentUuid, String reason) {
        Intrinsics.checkParameterIsNotNull(storyUuid, "storyUuid");
        Intrinsics.checkParameterIsNotNull(commentUuid, "commentUuid");
        Intrinsics.checkParameterIsNotNull(reason, "reason");
        this.storyUuid = storyUuid;
        this.commentUuid = commentUuid;
        this.reason = reason;
    }
}
