/*
 * Configures a grid of BACK_ON stories sorted by update time, with the adapter's footer turned on.
 * It logs a back-on selection event when a story is tapped and reads its screen name from app
 * config. It reads and writes its cached list through the second list slot in StoryPrefs. It
 * extends StoryGridFragment directly, so no next-page loading is set up here.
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

/**
 * @purpose 會回歸作品列表
 */
public final class ReturnStoryFragment extends StoryGridFragment {
    /**
     * Never assigned in this class, so getLimit returns null.
     */
    private Integer limit;
    private final StoryType storyType = StoryType.BACK_ON;
    private final StoryListParamRequest.StoryListOrdering sortParam = StoryListParamRequest.StoryListOrdering.UPDATE_AT;
    private HashMap viewCache;

    @Override
    protected Integer getLimit() {
        return this.limit;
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
        // Without an analytics instance nothing is logged. Otherwise a null story name is sent as
        // an empty string, together with the tapped position.
        if (analytics != null) {
            String storyName = storyInfo.getStoryName();
            if (storyName == null) {
                storyName = "";
            }
            AnalyticsEventsKt.logListingStoryBackonSelect(analytics, storyName, position);
        }
    }

    @Override
    public String getScreenName() {
        // A key with no configured screen name gives an empty string.
        Object obj = AppConfig.getScreenNames().get(ConfigKeys.getBackOnKey());
        if (obj == null) {
            obj = "";
        }
        return (String) obj;
    }

    @Override
    protected StoryList getCachedStoryList() {
        return StoryPrefs.INSTANCE.getSecondStoryList();
    }

    @Override
    protected void onStoryListReceived(StoryList storyList) {
        // The received list is stored as given, null included, and no paging key is cleared.
        StoryPrefs.INSTANCE.setSecondStoryList(storyList);
    }

    @Override
    protected void setupRecyclerView() {
        // Runs after the base setup, so the footer flag is applied to the adapter as that setup
        // leaves it.
        super.setupRecyclerView();
        getStoryGridViewAdapter().setFooterVisible(true);
    }

    @Override
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // Found views are kept per id until clearViewCache. With no fragment view yet, null is
        // returned without caching.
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
