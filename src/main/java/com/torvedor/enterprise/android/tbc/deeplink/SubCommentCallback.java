/*
 * Two-argument function object that routeDeepLink passes to invokeIfBothNotNull. It receives the
 * story uuid and the parent comment uuid, adds the story name captured at construction, and
 * forwards all three through DeepLinkRouteActivity.forwardSubComment to openSubComment.
 */
package com.torvedor.enterprise.android.tbc.deeplink;

import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SubCommentCallback extends Lambda implements Function2 {

    final String storyName;
    final DeepLinkRouteActivity activity;
    final DeepLinkData deepLinkData;

    SubCommentCallback(String  storyName, DeepLinkRouteActivity activity, DeepLinkData deepLinkData) {
        super(2);
        this.storyName = storyName;
        this.activity = activity;
        this.deepLinkData = deepLinkData;
    }

    public void handleSubComment(String storyUuid, String parentCommentUuid) {
        // A missing story name becomes an empty string, so openSubComment always receives a
        // non-null name.
        String safeStoryName = storyName == null ? "" : storyName;

        DeepLinkRouteActivity.forwardSubComment(activity, storyUuid, safeStoryName, parentCommentUuid);
    }


    public Object invoke(Object safeStoryUuid, Object safeParentCommentUuid) {
        handleSubComment((String) safeStoryUuid, (String) safeParentCommentUuid);
        // Returns Unit because Function2 callers expect a value, even though the work is a side
        // effect.
        return Unit.INSTANCE ;
    }
}
