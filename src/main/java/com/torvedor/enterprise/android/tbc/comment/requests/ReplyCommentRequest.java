/*
 * Carries a reply's storyUuid, the commentUuid being answered and the reply content under Gson
 * field names. The constructor checks all three for null in that order and throws on the first
 * null one, so a built instance holds no null field.
 */
package com.torvedor.enterprise.android.tbc.comment.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ReplyCommentRequest implements Serializable {
    @SerializedName("commentUuid")
    private final String commentUuid;
    @SerializedName("content")
    private final String content;
    @SerializedName("storyUuid")
    private final String storyUuid;

    public ReplyCommentRequest(String storyUuid, String commentUuid, String content) {
        Intrinsics.checkParameterIsNotNull(storyUuid, "storyUuid");
        Intrinsics.checkParameterIsNotNull(commentUuid, "commentUuid");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.storyUuid = storyUuid;
        this.commentUuid = commentUuid;
        this.content = content;
    }
}
