/*
 * Carries the storyUuid and content of a new comment as Gson-named fields. Both are required, and
 * a null for either makes the constructor throw before any field is set.
 */
package com.torvedor.enterprise.android.tbc.comment.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class NewCommentRequest implements Serializable {
    @SerializedName("content")
    private final String content;
    @SerializedName("storyUuid")
    private final String storyUuid;

    public NewCommentRequest(String storyUuid, String content) {
        Intrinsics.checkParameterIsNotNull(storyUuid, "storyUuid");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.storyUuid = storyUuid;
        this.content = content;
    }
}
