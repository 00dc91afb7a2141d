package com.torvedor.enterprise.android.tbc.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.stickers.EntryActivity;

/**
 * Opens the screen a deep link names, then finishes the routing activity that asked.
 */
public final class DeepLinkRouter {

    /**
     * The link goes to MainActivity, which opens the story from its landing tab. Without a link
     * there is nothing to open.
     */
    public final void openStory(Activity activity, Uri link) {
        openInMain(activity, link);
    }

    /**
     * The link goes to MainActivity, which shows it on its search tab.
     */
    public final void openSearch(Activity activity, Uri link) {
        openInMain(activity, link);
    }

    public final void openSticker(Activity activity) {
        activity.startActivity(new Intent(activity, EntryActivity.class));
        activity.finish();
    }

    /**
     * Shows the replies of primaryComment in DeepLinkActivity, with the replies already loaded.
     */
    public final void routeSubComment(BaseActivity activity, String storyUuid, String storyName,
                                      CommentItem primaryComment, SubCommentAPIData data) {
        Intent intent = new Intent(activity, DeepLinkActivity.class);
        intent.putExtra(BundleKeys.getStoryKey(), new StoryInfo(storyUuid, storyName));
        intent.putExtra(BundleKeys.getSubcommentKey(), primaryComment);
        intent.putExtra(BundleKeys.getSubcommentApiDataKey(), data);
        activity.startActivity(intent);
        activity.finish();
    }

    private void openInMain(Activity activity, Uri link) {
        if (link != null) {
            activity.startActivity(MainActivity.launcher.createIntent(activity, link.toString()));
        }
        activity.finish();
    }
}
