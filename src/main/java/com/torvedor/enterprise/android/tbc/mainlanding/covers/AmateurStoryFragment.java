/*
 * Configures a paged list of amateur stories: 20 items a page, ordered by update time. It logs a
 * selection event when a story is tapped and looks up its screen name in app config. It reads its
 * cached list from StoryPrefs and saves each received list there. StoryPagingFragment does the
 * loading, paging and display, calling these overrides as it goes. The fragment also keeps its own
 * cache of looked-up views, which is emptied when the view is destroyed.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs;
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryListParamRequest;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryList;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;

import java.util.HashMap;

public final class AmateurStoryFragment extends StoryPagingFragment {
    private final int limit = 20;
    private final StoryType storyType = StoryType.AMATEUR_STORY;
    private final StoryListParamRequest.StoryListOrdering sortParam = StoryListParamRequest.StoryListOrdering.UPDATE_AT;
    private HashMap viewCache;

    @Override
    protected Integer getLimit() {
        return Integer.valueOf(this.limit);
    }

    @Override
    protected StoryType getStoryType() {
        return this.storyType;
    }

    @Override
    protected StoryListParamRequest.StoryListOrdering getSortParam() {
        return this.sortParam;
    }

    @Override
    protected void onStoryItemSelected(StoryInfo storyInfo, int position) {
        FirebaseAnalytics analytics = getAnalytics();
        // No event is logged when no analytics instance is available. A missing story name is sent
        // as an empty string, and the position is passed unchanged.
        if (analytics != null) {
            String storyName = storyInfo.getStoryName();
            if (storyName == null) {
                storyName = "";
            }
            AnalyticsEventsKt.logListingStoryAmateurSelect(analytics, storyName, position);
        }
    }

    @Override
    public String getScreenName() {
        Object obj = AppConfig.getScreenNames().get(ConfigKeys.getAmateurStoryKey());
        // A screen with no configured name gets an empty string. A non-String value in the map
        // would fail the cast with a ClassCastException.
        if (obj == null) {
            obj = "";
        }
        return (String) obj;
    }

    @Override
    protected StoryList getCachedStoryList() {
        return StoryPrefs.INSTANCE.getFourthStoryList();
    }

    @Override
    protected void onStoryListReceived(StoryList storyList) {
        // A null list also clears the paging key, and the null is then still handed to StoryPrefs.
        if (storyList == null) {
            setStoryListKey(null);
        }
        StoryPrefs.INSTANCE.setRecentStoryList(storyList);
    }

    @Override
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A missing entry, including a cached null, leads to a fresh findViewById on the current
        // root. With no root view the method returns null and caches nothing.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
