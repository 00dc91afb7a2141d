package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TabIndicator;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView;
import com.torvedor.enterprise.android.tbc.common.utils.ui.fragment.FragmentTransactionKt;
import com.torvedor.enterprise.android.tbc.mainlanding.check.Checkable;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StoryCoverFragment2 extends BaseFragment implements Checkable {

    public static final StoryCoverFragment2.Companion2 Companion = new StoryCoverFragment2.Companion2(null);

    public interface BackListener {

        void onBack();
    }

    private StoryCoverFragment2.BackListener backListener;
    /**
     * Tab position to last progress reported by that tab's fragment; kept across tab switches.
     */
    private Map<Integer, Integer> tabProgress = new HashMap<>();
    /**
     * Starts true so the first click is accepted; cleared while a child fragment is being swapped
     * in.
     */
    private boolean tabSwitchAllowed = true;
    private TBCActionBarView actionBarView;
    private TabIndicator tabIndicator;
    private FrameLayout fragmentContainer;
    private Integer selectedTabIndex;
    private boolean userVisible;
    /**
     * Lazily created by findCachedViewById and emptied in onDestroyView.
     */
    private HashMap viewCache27;

    @Override
    public String getScreenName() {
        // Falls back to an empty name when no screen name is configured for this key.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getStoryCoverScreenKey());
        return screenName == null ? "" : screenName;
    }

    public final StoryCoverFragment2.BackListener getBackListener() {
        return backListener;
    }

    public final void setBackListener(BackListener listener) {
        backListener = listener;
    }

    public void setUserVisible(boolean value) {
        userVisible = value;
    }

    @Override
    public boolean isEnabled2() {
        return userVisible;
    }

    @Override
    protected int getLayoutResId() {
        return com.tbcstory.app.android.R.layout.fragment_main_story_cover;
    }

    @Override
    protected void findViews(View rootView) {
        // Each lookup must find its view; a layout without one of these ids fails here instead of
        // later.
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        View view = rootView.findViewById(com.tbcstory.app.android.R.id.actionBarView);
        Intrinsics.checkExpressionValueIsNotNull(view, "rootView.findViewById(R.id.actionBarView)");
        actionBarView = (TBCActionBarView) view;
        view = rootView.findViewById(com.tbcstory.app.android.R.id.tiIndicator);
        Intrinsics.checkExpressionValueIsNotNull(view, "rootView.findViewById(R.id.tiIndicator)");
        tabIndicator = (TabIndicator) view;
        view = rootView.findViewById(com.tbcstory.app.android.R.id.flStoryCoverFragmentContainer);
        Intrinsics.checkExpressionValueIsNotNull(view, "rootView.findViewById(R.\u2026ryCoverFragmentContainer)");
        fragmentContainer = (FrameLayout) view;
    }

    @Override
    protected void setupViews() {
        // Fails if findViews has not run before setupViews.
        TabIndicator indicator = tabIndicator;
        if (indicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tiIndicator");
        }

        indicator.setItemTitleList((List) this.getTabTitles());
        indicator.setMOnIndicatorTabClickListener((TabIndicator.OnIndicatorTabClickListener) (new TabIndicator.OnIndicatorTabClickListener() {
            @Override
            public boolean onIndicatorTabClick(final int position) {
                FilterItem filterItem = filterItemAt(StoryCoverFragment2.this, position);
                if (filterItem != null) {
                    if (Intrinsics.areEqual(filterItem, StoryCoverFragment2.FilterItem.AllFilter.INSTANCE)) {
                        FirebaseAnalytics analytics = getAnalytics();
                        if (analytics != null) {
                            AnalyticsEventsKt.logListingStoryRelease(analytics);
                        }
                    } else if (Intrinsics.areEqual(filterItem, StoryCoverFragment2.FilterItem.UpcomingFilter.INSTANCE)) {
                        FirebaseAnalytics analytics = getAnalytics();
                        if (analytics != null) {
                            AnalyticsEventsKt.logListingStoryBackon(analytics);
                        }
                    } else {
                        if (!(filterItem instanceof FilterItem.StoryTypeFilter)) {
                            throw new NoWhenBranchMatchedException();
                        }

                        // Only COMPLETED and AMATEUR_STORY story tabs log an event; other story
                        // types log nothing.
                        switch (((FilterItem.StoryTypeFilter) filterItem).getStoryType()) {
                            case COMPLETED: {
                                FirebaseAnalytics analytics = getAnalytics();
                                if (analytics != null) {
                                    AnalyticsEventsKt.logListingStoryCompleted(analytics);
                                }
                                break;
                            }
                            case AMATEUR_STORY: {
                                FirebaseAnalytics analytics = getAnalytics();
                                if (analytics != null) {
                                    AnalyticsEventsKt.logListingStoryAmateur(analytics);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

                boolean handled;
                // Analytics above is logged even when the switch is then refused. Returning true
                // while switching is blocked marks the click as handled; returning false after a
                // switch leaves it to the indicator.
                if (!isTabSwitchAllowed(StoryCoverFragment2.this)) {
                    handled = true;
                } else {
                    selectTab(StoryCoverFragment2.this, position);
                    handled = false;
                }

                return handled;
            }
        }));
        TBCActionBarView actionBar = actionBarView;
        if (actionBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("actionBarView");
        }

        actionBar.setOnActionBarItemClickListener((ItemActionListener) (new ItemActionListener() {
            @Override
            public void onItemClick(View button, final int position) {
                Intrinsics.checkParameterIsNotNull(button, "button");
                // Every action bar item click goes back; the position is ignored.
                BackListener listener = getBackListener();
                if (listener != null) {
                    listener.onBack();
                }

            }

            @Override
            public void onItemLongClick(View button, final int position) {
                Intrinsics.checkParameterIsNotNull(button, "button");
            }

            @Override
            public void onTextClick(TextView titleView) {
                Intrinsics.checkParameterIsNotNull(titleView, "titleView");
            }
        }));
    }

    /**
     * One title per filter item, in the same order as getFilterItems, so an indicator index is
     * also a filter position.
     */
    private final List<Integer> getTabTitles() {
        Iterable filterItems = (Iterable) this.getFilterItems();
        Collection titles = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(filterItems, 10)));
        Iterator iterator = filterItems.iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();
            StoryCoverFragment2.FilterItem item = (StoryCoverFragment2.FilterItem) next;
            Integer title = getFilterTitleRes(item);
            titles.add(title);
        }

        return CollectionsKt.toMutableList((Collection) (List) titles);
    }

    /**
     * Does nothing unless the fragment is user-visible. Switching stays blocked from here until
     * the new child reports ready, plus a further 500 ms.
     */
    private final void showTab(final int position) {
        if (isEnabled2()) {
            tabSwitchAllowed = false;
            StoryBaseFragment targetFragment = createFragmentAt(position);
            final class TabSwitchCallback extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    enable();
                    return Unit.INSTANCE;
                }

                public final void enable() {
                    enableTabSwitch(StoryCoverFragment2.this);
                }

                TabSwitchCallback() {
                    super(0);
                }
            }
            // The child's ready callback does not re-enable switching directly; it only schedules
            // the delayed enable.
            targetFragment.setOnReadyListener((Function0) (new TabSwitchCallback()));
            // Progress is keyed by tab position, not by filter kind, and is handed back to
            // whichever fragment is created for that position.
            Integer progress = (Integer) tabProgress.get(position);
            if (progress != null) {
                targetFragment.restoreProgress((int) progress);
            }

            final class TabProgressCallback extends Lambda implements Function1 {
                @Override
                public Object invoke(Object value) {
                    this.setProgress(((Number) value).intValue());
                    return Unit.INSTANCE;
                }

                public final void setProgress(int progress) {
                    // Overwrites the earlier value for this position, so only the last reported
                    // progress is kept.
                    tabProgressMap(StoryCoverFragment2.this).put(position, progress);
                }

                TabProgressCallback() {
                    super(1);
                }
            }
            targetFragment.setOnProgressChangedListener((Function1) (new TabProgressCallback()));
            FragmentTransactionKt.applyFadeAnimations(getChildFragmentManager().beginTransaction()).replace(com.tbcstory.app.android.R.id.flStoryCoverFragmentContainer, (Fragment) targetFragment, targetFragment.getClass().getName()).commit();
            // Recorded only after the transaction is committed, so a refused or thrown switch
            // leaves the previous index in place.
            selectedTabIndex = (Integer) position;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setUserVisible(isVisibleToUser);
        // On becoming visible, the last shown tab is rebuilt (tab 0 on first show). The delayed
        // enable also runs here, so switching reopens even if the child never reports ready.
        if (isEnabled2()) {
            Integer tabIndex = selectedTabIndex;
            showTab(tabIndex != null ? (int) tabIndex : 0);
            scheduleTabSwitchEnable();
        }

    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one. After 500 ms it sets the flag regardless of the current state.
     */
    private final void scheduleTabSwitchEnable() {
        (new Handler()).postDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                setTabSwitchAllowed(StoryCoverFragment2.this, true);
            }
        }), 500L);
    }

    private final StoryBaseFragment createFragmentAt(int position) {
        FilterItem filterItem = getFilterItem(position);
        if (filterItem != null) {
            StoryBaseFragment fragment = createFragmentFor(filterItem);
            if (fragment != null) {
                return fragment;
            }
        }

        // Reached both for a position past the end and for a filter with no matching fragment.
        throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * Rebuilt from preferences on every call, so tab titles, click analytics and created fragments
     * all follow the current preference order. A null context gives no items; null preferences
     * give only All and Upcoming.
     */
    private final List<FilterItem> getFilterItems() {
        List filterItems;
        Context context = getContext();
        if (context != null) {
            AppPreferences preferences = AppPreferences.instance;
            Iterable storyTypes = preferences.getStoryListFilters(context);
            if (storyTypes == null) {
                storyTypes = CollectionsKt.emptyList();
            }

            Collection destination = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(storyTypes, 10)));
            Iterator storyTypeIterator = storyTypes.iterator();

            while (storyTypeIterator.hasNext()) {
                Object next = storyTypeIterator.next();
                StoryType storyType = (StoryType) next;
                StoryCoverFragment2.FilterItem filter = new FilterItem.StoryTypeFilter(storyType);
                destination.add(filter);
            }

            List storyTypeFilters = (List) destination;
            // All and Upcoming always come first. Preferences of [COMPLETED, AMATEUR_STORY] give
            // [All, Amateur, Upcoming, Completed], and several amateur entries each land at index
            // 1, so later ones end up before earlier ones.
            filterItems = CollectionsKt.mutableListOf(new FilterItem[]{StoryCoverFragment2.FilterItem.AllFilter.INSTANCE, StoryCoverFragment2.FilterItem.UpcomingFilter.INSTANCE});
            Iterator filterIterator = ((Iterable) storyTypeFilters).iterator();

            while (filterIterator.hasNext()) {
                Object next = filterIterator.next();
                FilterItem.StoryTypeFilter storyTypeFilter = (FilterItem.StoryTypeFilter) next;
                StoryType storyType = storyTypeFilter.getStoryType();
                // Amateur stories go right after the "all" tab.
                if (Intrinsics.areEqual(storyType, StoryType.AMATEUR_STORY)) {
                    filterItems.add(1, storyTypeFilter);
                } else {
                    filterItems.add(storyTypeFilter);
                }
            }
        } else {
            filterItems = CollectionsKt.emptyList();
        }
        return filterItems;
    }

    private final FilterItem getFilterItem(final int position) {
        List filterItems = getFilterItems();
        FilterItem filterItem;
        // Only the upper bound is checked; any position at or past the end yields null.
        if (position < filterItems.size()) {
            filterItem = (FilterItem) filterItems.get(position);
        } else {
            filterItem = null;
        }
        return filterItem;
    }

    /**
     * All and RELEASED share one fragment type, as do Upcoming and BACK_ON. Any other story type
     * throws.
     */
    private final StoryBaseFragment createFragmentFor(FilterItem filterItem) {
        if (!(filterItem instanceof StoryCoverFragment2.FilterItem.AllFilter)) {
            if (filterItem instanceof StoryCoverFragment2.FilterItem.UpcomingFilter) {
                return (StoryBaseFragment) (new ReturnStoryFragment());
            } else if (filterItem instanceof FilterItem.StoryTypeFilter) {
                StoryBaseFragment fragment;
                switch (((FilterItem.StoryTypeFilter) filterItem).getStoryType()) {
                    case RELEASED:
                        fragment = (StoryBaseFragment) (new StoryListFragment());
                        break;
                    case BACK_ON:
                        fragment = (StoryBaseFragment) (new ReturnStoryFragment());
                        break;
                    case COMPLETED:
                        fragment = (StoryBaseFragment) (new CompletedStoryFragment());
                        break;
                    case AMATEUR_STORY:
                        fragment = (StoryBaseFragment) (new AmateurStoryFragment());
                        break;
                    default:
                        throw new ArrayIndexOutOfBoundsException();
                }

                return fragment;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            return (BaseFragment) (new StoryListFragment());
        }
    }

    private final int getFilterTitleRes(FilterItem filterItem) {
        int titleRes;
        if (!(filterItem instanceof FilterItem.AllFilter)) {
            if (filterItem instanceof FilterItem.UpcomingFilter) {
                titleRes = com.tbcstory.app.android.R.string.story_upcoming_title;
            } else {
                if (!(filterItem instanceof FilterItem.StoryTypeFilter)) {
                    throw new NoWhenBranchMatchedException();
                }

                // Story-type tabs take their title from the type itself; only All and Upcoming
                // have fixed strings here.
                titleRes = ((FilterItem.StoryTypeFilter) filterItem).getStoryType().getTitleRes();
            }
        } else {
            titleRes = com.tbcstory.app.android.R.string.story_all_title;
        }

        return titleRes;
    }

    @Override
    public View findCachedViewById(int viewId) {
        if (viewCache27 == null) {
            viewCache27 = new HashMap();
        }

        // A null result is stored too, but it reads back as a miss, so that id is looked up again
        // next time.
        View cachedView = (View) viewCache27.get(viewId);
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                // No cache entry is made while there is no root view.
                return null;
            } else {
                view = view.findViewById(viewId);
                viewCache27.put(viewId, view);
                return view;
            }
        } else {
            return cachedView;
        }
    }

    @Override
    public void clearViewCache() {
        if (viewCache27 != null) {
            viewCache27.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps lookups from returning views of the old
        // hierarchy.
        clearViewCache();
    }

    /**
     * Closed set of three kinds. All and Upcoming are singletons, so equality checks on them match
     * only the one instance.
     */
    private abstract static class FilterItem {
        private FilterItem() {
        }

        public FilterItem(DefaultConstructorMarker marker) {
            this();
        }

        public static final class AllFilter extends StoryCoverFragment2.FilterItem {
            public static StoryCoverFragment2.FilterItem.AllFilter INSTANCE;

            static {
                StoryCoverFragment2.FilterItem.AllFilter instance = new StoryCoverFragment2.FilterItem.AllFilter();
                INSTANCE = instance;
            }

            private AllFilter() {
                super((DefaultConstructorMarker) null);
            }
        }

        public static final class UpcomingFilter extends StoryCoverFragment2.FilterItem {
            public static StoryCoverFragment2.FilterItem.UpcomingFilter INSTANCE;

            static {
                StoryCoverFragment2.FilterItem.UpcomingFilter instance = new StoryCoverFragment2.FilterItem.UpcomingFilter();
                INSTANCE = instance;
            }

            private UpcomingFilter() {
                super((DefaultConstructorMarker) null);
            }
        }

        public static final class StoryTypeFilter extends StoryCoverFragment2.FilterItem {
            private final StoryType storyType;

            public final StoryType getStoryType() {
                return storyType;
            }

            public StoryTypeFilter(StoryType filterType) {
                super((DefaultConstructorMarker) null);
                // A null story type is rejected when the filter is built, so getStoryType never
                // returns null.
                Intrinsics.checkParameterIsNotNull(filterType, "filterType");
                storyType = filterType;
            }
        }
    }

    /**
     * Static bridges let the inner listener and callback classes reach private members.
     */
    public static final FilterItem filterItemAt(StoryCoverFragment2 $this, int position) {
        return $this.getFilterItem(position);
    }

    public static final void setTabSwitchAllowed(StoryCoverFragment2 $this, boolean allowed) {
        $this.tabSwitchAllowed = allowed;
    }

    public static final boolean isTabSwitchAllowed(StoryCoverFragment2 $this) {
        return $this.tabSwitchAllowed;
    }

    public static final void enableTabSwitch(StoryCoverFragment2 $this) {
        $this.scheduleTabSwitchEnable();
    }

    public static final void selectTab(StoryCoverFragment2 $this, int position) {
        $this.showTab(position);
    }

    public static final Map tabProgressMap(StoryCoverFragment2 $this) {
        return $this.tabProgress;
    }


    public static final class Companion2 {
        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker marker) {
            this();
        }

        public final StoryCoverFragment2 create() {
            return new StoryCoverFragment2();
        }
    }
}
