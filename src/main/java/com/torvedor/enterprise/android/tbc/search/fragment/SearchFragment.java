/*
 * Shows a two-column grid of story categories read from app preferences, lets the user open a
 * search screen or a category's results, and acts once on deep-link data passed in the arguments.
 * newInstance stores the deep link in the arguments; onContentReady reads and removes it, then
 * setupCategoryList builds the grid and dispatches the link to a category result or to the search
 * screen. The adapter is created lazily and reloaded whenever an AppEvents is posted on the
 * EventBus while the view exists. A story chosen in the search screen comes back through
 * onActivityResult under request code 1000 and is opened, while category results are stacked into
 * the child fragment manager under a tag that is also reported as dismissible.
 */
package com.torvedor.enterprise.android.tbc.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.event.common.AppEvents;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.StoryBaseFragment;
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.search.adapter.CategoryAdapter;
import com.torvedor.enterprise.android.tbc.search.activity.SearchActivity;
import com.torvedor.enterprise.android.tbc.toolbar.views.GridSpacingDecoration;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SearchFragment extends StoryBaseFragment {

    public FrameLayout searchContainer;

    static final /* synthetic */ KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchFragment.class), "mAdapter", "getMAdapter()Lcom/torvedor/enterprise/android/tbc/search/adapter/CategoryAdapter;"))};

    /**
     * Built on the first getAdapter call; its items come from preferences only if a context is
     * available at that moment, otherwise it stays empty until a config event refills it.
     */
    private final Lazy<CategoryAdapter> adapterLazy;

    public RecyclerView categoryList;


    private LinearLayout searchBarContainer;
    /**
     * One-shot link: set by readDeepLinkArguments and reset to null by setupCategoryList and
     * openSearch, so it is acted on at most once.
     */
    private DeepLinkData deepLinkData;
    /**
     * Created on first lookup and emptied in onDestroyView, so it only holds views of the current
     * view hierarchy.
     */
    private HashMap<Integer, View> findViewCache;

    /**
     * Handed to the adapter in setupCategoryList; a tap logs the category key to analytics when
     * available and then shows that category's results.
     */
    private final CategoryAdapter.CategoryClickListener categoryClickListener;

    public static final Companion Companion = new Companion(null);



    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null deep link is stored as a null entry, which readDeepLinkArguments then treats as
         * no link because instanceof fails on null.
         */
        public final SearchFragment newInstance(DeepLinkData deepLinkData) {

            SearchFragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();

            bundle.putSerializable(BundleKeys.getDeepLinkInfoKey(), (Serializable) deepLinkData);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    public SearchFragment() {

        super();

        // Runs on the first getAdapter call rather than in the constructor, because getContext is
        // only non-null once the fragment is attached.
        this.adapterLazy = LazyKt.lazy(new Function0<CategoryAdapter>() {
            @Override
            public CategoryAdapter invoke() {

                CategoryAdapter adapter = new CategoryAdapter();
                Context context;

                if ((context = getContext()) != null) {
                    adapter.setItems(fetchCategories(context));
                }

                return adapter;
            }
        });

        this.categoryClickListener = new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(StoryCategoryItem categoryItem) {

                FirebaseAnalytics analytics;
                // Without an analytics instance the event is skipped, but navigation to the
                // category still happens.
                if((analytics = getAnalytics()) != null) {
                    AnalyticsLogger.instance.logSearch(analytics, categoryItem.getKey());
                }

                Logger.Companion.create("SearchFragment").debug("Category key = " + categoryItem.getKey());
                showCategoryResult(categoryItem);
            }
        };
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_search;
    }

    @Override
    protected void onContentInflated(View rootView) {

        // Each view reference stays null if the layout lacks its id; later code null-checks
        // categoryList and searchBarContainer before use.
        View categoryView = rootView.findViewById(R.id.rvCategory);
        this.categoryList = (RecyclerView) categoryView;
        this.searchBarContainer = (LinearLayout) rootView.findViewById(R.id.llSearchBarContainer);

        View containerView = rootView.findViewById(R.id.flSearchContainer);
        this.searchContainer = (FrameLayout) containerView;
    }

    @Override
    protected void onContentReady() {

        // Must run before setupCategoryList, which reads the deepLinkData field this sets.
        readDeepLinkArguments();
        setupCategoryList();
        if(searchBarContainer != null) {
            searchBarContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View it) {

                    // A null keyword opens the search screen with no prefilled text.
                    openSearch(null);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Registration follows the view lifecycle, so onConfigResponseEvent only fires while a
        // view exists; onDestroyView unregisters before tearing down.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {

        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Drops references to views of the destroyed hierarchy so findCachedViewById cannot return
        // them later.
        this.clearViewCache();
    }

    private final void readDeepLinkArguments() {
        Bundle arguments;

        if((arguments = getArguments()) != null) {
            Serializable serializable = arguments.getSerializable(BundleKeys.getDeepLinkInfoKey());
            // Any value that is not a DeepLinkData is treated as no deep link.
            deepLinkData = serializable instanceof DeepLinkData ? (DeepLinkData) serializable : null;
            // Removing the entry stops a later onContentReady on the same fragment, such as after
            // the view is recreated, from replaying the link.
            arguments.remove(BundleKeys.getDeepLinkInfoKey());
        }
    }

    public final void setupCategoryList() {

        Context ctx;
        if ((ctx = getContext()) != null) {
            // Used only to match the deep-link category; a null list from preferences becomes this
            // empty array, so the match loop runs zero times.
            StoryCategoryItem[] emptyCategories = new StoryCategoryItem[0];

            StoryCategoryItem[] categories = fetchCategoryItems(ctx);
            if (categories == null) {
                categories = emptyCategories;
            }
            CategoryAdapter adapter;
            if(((adapter = this.getAdapter()) != null)) {
                adapter.setListener(this.categoryClickListener);
            }

            RecyclerView recyclerView = this.categoryList;

            if (recyclerView != null) {
                // Two columns; setSpanCount below must use the same count for the spacing to line
                // up.
                recyclerView.setLayoutManager(new GridLayoutManager(ctx, 2));
                // 2 is View.OVER_SCROLL_NEVER, turning off the overscroll glow.
                recyclerView.setOverScrollMode(2);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(getAdapter());

                GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration();

                gridSpacingDecoration.setSpacing(this.getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp));
                gridSpacingDecoration.setBottomSpacing(this.getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp));
                gridSpacingDecoration.setEdgeSpacing(this.getResources().getDimensionPixelSize(R.dimen.general_padding_15dp));
                gridSpacingDecoration.setSpanCount(2);
                recyclerView.addItemDecoration(gridSpacingDecoration);
            }

            DeepLinkData deepLinkData;

            if((deepLinkData = this.deepLinkData) != null) {

                // A link whose index points past its types list, such as index 1 with a single
                // type, ends setup here and nothing is dispatched.
                if(deepLinkData.getIndex() >= deepLinkData.getTypes().size()) {
                    return;
                }

                int index = deepLinkData.getIndex();
                DeepLinkData.DeepLinkType type = deepLinkData.getTypes().get(index);
                switch(type) {
                    case category:
                        // Compares the link's "category" param with each key using null-safe
                        // equality; every matching item pushes its own result fragment.
                        for(StoryCategoryItem c: categories) {

                            if(Intrinsics.areEqual((Object) deepLinkData.getParams().get("category"), (Object) c.getKey())) {
                                this.showCategoryResult(c);
                            }
                        }
                        break;

                    case keyword:
                        // A missing "keyword" param gives null, which opens an empty search.
                        String keyword = deepLinkData.getParams().get("keyword");
                        this.openSearch(keyword);

                        break;

                    default:
                        break;
                }
            }
            // Cleared after dispatch so the link acts only once.
            this.deepLinkData = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code that openSearch passes to startActivityForResult.
        if(requestCode == 1000) {
            this.getLogger().debug("requestCode == REQUEST_CODE_SEARCH_ACTIVITY!!!!!!!!");
            // Data is null when the search screen finishes without a result intent, and then
            // nothing happens.
            Bundle extras = data != null ? data.getExtras() : null;
            if(extras != null) {
                Serializable result = extras.getSerializable("com.torvedor.enterprise.android.tbc.search.fragment.story.key");
                // Anything other than a StoryInfo under the key is ignored.
                StoryInfo storyInfo = result instanceof StoryInfo ? (StoryInfo) result : null;
                if(storyInfo != null) {
                    openStory(storyInfo);
                }
            }
        }
    }

    private final void openSearch(String prefilledKeyword) {
        FragmentActivity activity;
        // Clears any pending link so a search started by the user is not followed by a deep-link
        // dispatch.
        deepLinkData = null;
        if((activity = getHostActivity()) != null) {
            Intent intent = new Intent((Context) activity, SearchActivity.class);
            intent.putExtra(BundleKeys.getSearchKeywordKey(), prefilledKeyword);
            // Started from the fragment so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * The event payload is not used; any AppEvents reloads the categories from preferences on the
     * main thread, using the application context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onConfigResponseEvent(AppEvents configResponseEvent) {

        Context ctx;
        if ((ctx = this.getContext()) != null) {
            CategoryAdapter adapter = this.getAdapter();
            Context applicationContext = ctx.getApplicationContext();
            List<StoryCategoryItem> fetchCategories = fetchCategories(applicationContext);

            adapter.setItems(fetchCategories);
        }
    }

    /**
     * Returns null when preferences hold no category list, and that null is passed straight on to
     * setItems.
     */
    private final List<StoryCategoryItem> fetchCategories(Context context) {

        StoryCategoryItem[] storyCategoryList = AppPreferences.instance.getStoryCategoryList(context);
        List<StoryCategoryItem> result = storyCategoryList != null ? ArraysKt.toList(storyCategoryList) : null;

        return result;
    }

    private final void showCategoryResult(StoryCategoryItem category) {

        SearchCategoryResultFragment fragment = SearchCategoryResultFragment.Companion.newInstance(category);

        // Replaces whatever is in the search container and records it on the back stack, so Back
        // returns to the grid; the tag matches getDismissibleTags.
        this.getChildFragmentManager().beginTransaction().replace(R.id.flSearchContainer, (Fragment) fragment, "SearchCategoryResultFragment").addToBackStack("SearchCategoryResultFragment").commit();
    }

    private final StoryCategoryItem[] fetchCategoryItems(Context ctx) {

        return AppPreferences.instance.getStoryCategoryList(ctx);
    }

    @Override
    public List<String> getDismissibleTags() {
        // The same tag that showCategoryResult uses for its transaction and back-stack entry.
        return CollectionsKt.listOf("SearchCategoryResultFragment");
    }

    @Override
    public String getScreenName() {
        String t;

        // Looks up the search-landing screen name in config, falling back to an empty string when
        // none is set.
        return (t = (String) AppConfig.getScreenNames().get(ConfigKeys.getSearchLandingKey())) != null ? t : "";
    }

    // Caches views looked up by id within the fragment's root view.
    @Override
    public View findCachedViewById(int id) {
        // A null root view returns null without caching; an id not found caches null, which is
        // looked up again on the next call.
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * The first call runs the lazy initializer that creates and fills the adapter; later calls
     * return that same instance.
     */
    public final CategoryAdapter getAdapter() {
        Lazy<CategoryAdapter> lazy = this.adapterLazy;
        KProperty prop = delegatedProperties[0];

        return lazy.getValue();
    }

    @Override
    public void clearViewCache() {
        HashMap<Integer, View> cache;
        if((cache = this.findViewCache) != null) {
            cache.clear();
        }
    }
}
