/*
 * Describes a GET request for one page of a story's comments: a storyUuid plus optional
 * before/after cursors and a page size. The network layer can take the endpoint from getAPIModule
 * and the query from getUrlParamsForGet. Both read only final fields set once in the constructor,
 * so an instance never changes after it is built.
 */
package com.torvedor.enterprise.android.tbc.comment.requests;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.modules.CommentsModule;
import com.torvedor.enterprise.android.tbc.network.UrlQueryBuilder;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CommentAPIDataRequest extends ApiRequest {
    /**
     * This is the same value that the defaults constructor substitutes when the limit bit is set.
     */
    public static final int DEFAULT_LIMIT = 20;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @SerializedName("after")
    private final String after;
    @SerializedName("before")
    private final String before;
    @SerializedName("limit")
    private final int limit;
    @JsonFieldMarker
    private final ApiRequest.RequestMethod requestMethod;
    @SerializedName("storyUuid")
    private final String storyUuid;

    // Applies default arguments: each set bit of the mask marks an omitted parameter
    public CommentAPIDataRequest(String storyUuid, String before, String after, int limit, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 (storyUuid) is never tested, so storyUuid always passes through. For example, mask
        // 12 with limit 5 keeps before as given, sets after to null and sets limit to 20.
        this(storyUuid, (defaultsMask & 2) != 0 ? null : before, (defaultsMask & 4) != 0 ? null : after, (defaultsMask & 8) != 0 ? 20 : limit);
    }

    public CommentAPIDataRequest(String storyUuid, String before, String after, int limit) {
        // A null storyUuid throws here, before any field is set; before and after may stay null.
        Intrinsics.checkParameterIsNotNull(storyUuid, "storyUuid");
        this.storyUuid = storyUuid;
        this.before = before;
        this.after = after;
        this.limit = limit;
        this.requestMethod = ApiRequest.RequestMethod.GET;
    }

    @Override
    protected ApiRequest.RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        String toString = ApiEndpoint.Comments.toString();
        Object[] copyOf = new Object[0];
        // With an empty argument array, the endpoint text comes back unchanged unless it holds
        // format specifiers, and the result is wrapped as a CommentsModule.
        String format = String.format(toString, Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return new CommentsModule(format);
    }

    @Override
    public String getUrlParamsForGet() {
        // Insertion order fixes the parameter order as storyUuid, before, after, limit. For
        // example, storyUuid "s1", before null, after "c9" and limit 20 give the entries
        // storyUuid→s1, after→c9 and limit→"20", with before left out.
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("storyUuid", this.storyUuid);
        String str = this.before;
        if (str != null) {
            linkedHashMap.put("before", str);
        }
        str = this.after;
        if (str != null) {
            linkedHashMap.put("after", str);
        }
        linkedHashMap.put("limit", String.valueOf(this.limit));
        return UrlQueryBuilder.build(linkedHashMap);
    }
}
