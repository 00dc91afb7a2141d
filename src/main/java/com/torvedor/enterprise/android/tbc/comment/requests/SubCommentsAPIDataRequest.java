/*
 * Describes a GET request for the replies under one comment, keyed by commentUuid with optional
 * before/after cursors and a page size. getAPIModule names the endpoint, and getUrlParamsForGet
 * builds the query from fields fixed in the constructor.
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

public final class SubCommentsAPIDataRequest extends ApiRequest {
    @SerializedName("after")
    private final String after;
    @SerializedName("before")
    private final String before;
    @SerializedName("commentUuid")
    private final String commentUuid;
    @SerializedName("limit")
    private final int limit;
    @JsonFieldMarker
    private final ApiRequest.RequestMethod requestMethod;

    // Applies default arguments: each set bit of the mask marks an omitted parameter
    public SubCommentsAPIDataRequest(String before, String after, int limit, String commentUuid, int defaultsMask, DefaultConstructorMarker marker) {
        // Here bits 1, 2 and 4 map to before, after and limit, unlike the story request, where the
        // leading storyUuid shifts them. Bit 8 for commentUuid is never tested. For example, mask
        // 4 keeps both cursors and forces limit to 20.
        this((defaultsMask & 1) != 0 ? null : before, (defaultsMask & 2) != 0 ? null : after, (defaultsMask & 4) != 0 ? 20 : limit, commentUuid);
    }

    public SubCommentsAPIDataRequest(String before, String after, int limit, String commentUuid) {
        // Only commentUuid is mandatory; a null one throws before any field is assigned.
        Intrinsics.checkParameterIsNotNull(commentUuid, "commentUuid");
        this.before = before;
        this.after = after;
        this.limit = limit;
        this.commentUuid = commentUuid;
        this.requestMethod = ApiRequest.RequestMethod.GET;
    }

    @Override
    protected ApiRequest.RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        String toString = ApiEndpoint.Subcomments.toString();
        Object[] copyOf = new Object[0];
        // An empty argument array leaves the endpoint text unchanged unless it holds format
        // specifiers.
        String format = String.format(toString, Arrays.copyOf(copyOf, copyOf.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return new CommentsModule(format);
    }

    @Override
    public String getUrlParamsForGet() {
        // Parameters go in the order commentUuid, before, after, limit, and null cursors are
        // skipped. For example, before "c3", after null and limit 20 yield commentUuid, before→c3
        // and limit→"20".
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("commentUuid", this.commentUuid);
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
