/*
 * Reads a StoryInfo, a CommentItem and a SubCommentAPIData from the launching intent's extras and
 * shows them in a SubCommentFragment. The fragment is opened in DeepLink mode, in place of
 * whatever is in flContainer. Each extra is type-checked, so a missing value or a value of another
 * type counts as absent. The fragment is launched only through CommentFragmentLauncher, when all
 * three are present. If the extras bundle is missing or the launcher does not run, the activity
 * finishes at once. getViewById memoizes findViewById lookups by id in viewCache.
 */
package com.torvedor.enterprise.android.tbc.deeplink;

import android.os.Bundle;
import android.view.View;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.comment.subcomment.SubCommentFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAction;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * This is the Deep Link Activity showing the sub comment Fragment for a deep link
 */

public final class DeepLinkActivity extends BaseActivity {
    /**
     * Created on the first getViewById call and maps the boxed view id to the View found for it.
     */
    private HashMap viewCache;

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_deeplink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both a null intent and an intent without extras lead to the else branch, which finishes
        // the activity.
        Bundle data = getIntent() != null ? getIntent().getExtras() : null;

        if(data != null) {
            Serializable storySerializable = data.getSerializable(BundleKeys.getStoryKey());
            // The instanceof test turns an absent key or a value of another type into null instead
            // of throwing ClassCastException.
            StoryInfo storyInfo = storySerializable instanceof StoryInfo ? (StoryInfo) storySerializable : null;
            Serializable commentSerializable = data.getSerializable(BundleKeys.getSubcommentKey());
            CommentItem commentItem = commentSerializable instanceof CommentItem ? (CommentItem) commentSerializable : null;
            Serializable commentsDataSerializable = data.getSerializable(BundleKeys.getSubcommentApiDataKey());
            SubCommentAPIData commentsData = commentsDataSerializable instanceof SubCommentAPIData ? (SubCommentAPIData) commentsDataSerializable : null;
            // The launcher runs only when invokeIfAllNotNull accepts all three values, and its
            // boxed commit result is what comes back here.
            Object commentFragment = NullSafeInvokers.INSTANCE.invokeIfAllNotNull(storyInfo, commentItem, commentsData, new CommentFragmentLauncher());

            // A null result means no fragment was committed, so the activity closes instead of
            // showing an empty container.
            if(commentFragment == null) {
                finish();
            }
        }

        else {
            finish();
        }
    }

    @Override
    public View getViewById(int i) {
        // A null lookup is stored too, but since get then returns null the lookup is simply
        // repeated on the next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Three-argument function object. The arity 3 is passed to Lambda, and invoke adapts the
     * untyped arguments to launchCommentFragment.
     */
    final class CommentFragmentLauncher extends Lambda implements Function3 {

        CommentFragmentLauncher() {
            super(3);
        }

        public final int launchCommentFragment(StoryInfo storyInfo, CommentItem commentItem, SubCommentAPIData headerComment) {
            SubCommentFragment deepLinkFragment = SubCommentFragment.Companion.newInstanceWithData(storyInfo, commentItem, SubCommentAction.DeepLink, headerComment);

            // replace discards any fragment already in flContainer. commit returns an int,
            // negative when, as here, the transaction is not added to the back stack, so the boxed
            // result is never null.
            return getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, deepLinkFragment).commit();

        }

        public Object invoke(Object arg1, Object arg2, Object arg3) {
            // The casts would throw for other types, but onCreate passes only values that already
            // passed instanceof checks.
            return launchCommentFragment((StoryInfo) arg1,(CommentItem) arg2,(SubCommentAPIData) arg3);
        }
    }
}
