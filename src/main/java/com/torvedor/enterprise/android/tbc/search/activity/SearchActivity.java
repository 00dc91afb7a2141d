/*
 * Runs the story search screen. A text box drives debounced queries to the story list API, and one
 * RecyclerView shows either the results or the stored recent stories. onCreate reads the starting
 * keyword and binds the views; setupViews then wires the adapter, the click handlers and a
 * TextWatcher. The watcher posts performSearch after a delay on the shared Handler, and
 * performSearch queues a Volley request whose callback swaps the adapter items or shows a
 * retryable error. Two observable delegates keep the list header's text and visibility in step
 * with the current mode.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryListParamRequest;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryList;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.search.adapter.StoryAdapter;
import com.torvedor.enterprise.android.tbc.search.ui.SearchRecyclerViewContainer;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

/**
 * Search Page: User will perform the search from this activity.
 */
public final class SearchActivity extends BaseActivity {

  /**
   * Milliseconds to wait after the last keystroke before searching. If 'a', 'b' and 'c' are typed
   * 200 ms apart, each keystroke cancels the runnable posted before it, so only "abc" is searched,
   * 500 ms after the last key.
   */
  private static long debounceDelay = 500L;
  /**
   * Page size passed to StoryListParamRequest for every search request.
   */
  private static int pageSize = 20;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Read here but only applied at the end of setupViews, once the text watcher is attached.
    initialQuery = getIntent().getExtras()
        .getString(BundleKeys.getSearchKeywordKey());

    // bindViews must run first, because setupViews uses recyclerViewContainer and ivDelete without
    // null checks.
    bindViews();
    setupViews();
  }

  public final void setupViews() {
    addLoadingIndicatorListener(recyclerViewContainer);
    LinkedHashMap<String, StoryInfo> storyLinkedHashMap = AppPreferences.instance
        .getRecentSearchMap(this);
    recentStories.clear();
    // Walks the stored map in reverse, so keys inserted as A, B, C are listed as C, B, A. Keys
    // whose value is null are skipped.
    for (String key : CollectionsKt.reversed(storyLinkedHashMap.keySet())) {
      StoryInfo value = storyLinkedHashMap.get(key);
      if (value != null) {
        recentStories.add(value);
      }
    }
    if (rvSearch != null) {
      RecyclerView recyclerView = rvSearch;
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      // Starts in recent-list mode. This first set is what triggers TitleModeObserver, because the
      // delegate's initial value does not.
      setResultListTitleMode(true);
    }

    searchAdapter = new StoryAdapter();
    if (searchAdapter != null) {
      StoryAdapter adapter = searchAdapter;
      adapter.setItems((List<StoryInfo>) recentStories);
      adapter.setListener(new StoryAdapter.StoryClickListener() {

        @Override
        public void onItemClick(StoryInfo storyInfo, int position) {
          FirebaseAnalytics analytics = getAnalytics();
          if (analytics != null) {
            AnalyticsEventsKt.logSearchResultSelect(analytics, storyInfo.getStoryName() != null ?
                storyInfo.getStoryName() : "", position);
          }
          DeviceUtils.Companion.hideKeyboardFromFocus(SearchActivity.this);
          // The pick is saved as a recent search before the screen closes, so the next setupViews
          // lists it.
          AppPreferences.instance.addRecentSearch(SearchActivity.this, storyInfo);

          Bundle bundle = new Bundle();
          // The caller reads the chosen story back from the result Intent under this key.
          bundle.putSerializable("com.torvedor.enterprise.android.tbc.search.fragment.story.key",
              storyInfo);
          Intent intent = new Intent();
          intent.putExtras(bundle);
          setResult(RESULT_OK, intent);
          finish();
        }
      });
    }
    if (rvSearch != null) {
      rvSearch.setAdapter(searchAdapter);
    }
    if (tvCancel != null) {
      tvCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          finish();
        }
      });
    }
    ivDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // getEtInput returns etInput. Clearing it fires the text watcher, which
        // restores the recent list.
        getEtInput().setText("");
      }
    });
    // Clears any error view before the first search.
    recyclerViewContainer.setError(null);
    if (etInput != null) {
      etInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
          // Only empty text is handled here: the empty view switches to the no-recent message and
          // both delete controls are hidden.
          if (s.length() == 0) {
            setEmptyState(SearchRecyclerViewContainer.EmptyState.EMPTY_NO_RECENT);
            // getIvDelete and getVDeleteDivider return the delete icon and its divider.
            // Both are hidden while the box is empty.
            getIvDelete().setVisibility(View.INVISIBLE);
            getVDeleteDivider().setVisibility(View.INVISIBLE);
          }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence text, final int start, final int before,
            final int count) {
          // Empty text means recent-list mode, and any text switches the header to results mode.
          setResultListTitleMode(TextUtils.isEmpty(text.toString()));
          // Drop searches still waiting for older input.
          handler.removeCallbacksAndMessages(null);

          // Empty text restores the recent list straight away and posts nothing. Clearing the box
          // therefore cancels a pending search and never sends a blank query.
          if (TextUtils.isEmpty(text.toString())) {
            if (searchAdapter != null) {
              StoryAdapter adapter = searchAdapter;
              adapter.setItems(recentStories);
            }
            getIvDelete().setVisibility(View.INVISIBLE);
            getVDeleteDivider().setVisibility(View.INVISIBLE);
            return;
          } else {
            getIvDelete().setVisibility(View.VISIBLE);
            getVDeleteDivider().setVisibility(View.VISIBLE);
          }

          // The text is captured at this keystroke. Every later keystroke removes this runnable,
          // so only the last one survives the delay.
          handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
              performSearch(text.toString());
            }
          }, debounceDelay);
        }
      });
    }

    String originalQuery = initialQuery;
    // Setting the text fires onTextChanged, so an initial keyword is searched through the same
    // debounce as typed text.
    if (originalQuery != null && etInput != null) {
      etInput.setText(originalQuery);
    }
  }

  @Override
  protected void onDestroy() {
    // Undoes the addLoadingIndicatorListener call made in setupViews before the base teardown
    // runs.
    removeLoadingIndicatorListener(recyclerViewContainer);
    super.onDestroy();
  }

  public final ImageView getIvDelete() {
    return ivDelete;
  }

  public final View getVDeleteDivider() {
    return vDeleteDivider;
  }

  public final void setVDeleteDivider(View view) {
    vDeleteDivider = view;
  }

  /**
   * Sets both the message and the image from the state's resource ids.
   */
  private void setEmptyState(final SearchRecyclerViewContainer.EmptyState emptyState) {
    recyclerViewContainer.setEmptyMessage(
        getString(emptyState.getEmptyMessageRes()));
    recyclerViewContainer.setEmptyImage(
        ContextCompat.getDrawable(SearchActivity.this, emptyState.getEmptyDrawableRes()));
  }

  /**
   * true selects the recent-stories header text, false the search-results header.
   */
  private void updateListTitle(boolean isResultListTitleMode) {
    if (isResultListTitleMode) {
      tvListTitle.setText(getString(R.string.search_result_header_recent));
    } else {
      tvListTitle.setText(getString(
          R.string.search_result_header_book_name));
    }
  }

  /**
   * An empty query restores the recent stories without sending a request. Otherwise this builds a
   * story list request with the query and the default ordering, queues it, and then logs the
   * search to analytics.
   */
  private void performSearch(final String query) {
    if (query.length() == 0) {
      ivDelete.setVisibility(View.INVISIBLE);
      vDeleteDivider.setVisibility(View.INVISIBLE);

      if (searchAdapter != null) {
        StoryAdapter adapter = searchAdapter;
        adapter.setItems(recentStories);
      }
    } else {
      ApiRequest storyListRequest = (ApiRequest) new StoryListParamRequest(null, null,
          pageSize, null, null, query, StoryListParamRequest.StoryListOrdering.Companion.getDefault());

      // Success replaces the adapter items with the results. Failure shows the error view with a
      // retry that repeats the same query. Session expiry uses the interface's default handling.
      final VolleyNetworkUtil.Callback callback = new VolleyNetworkUtil.Callback() {
        @Override
        public void onRespond(Object response) {
          handleStoryResponse((StoryList) response);
        }

        @Override
        public void onSessionExpired(NetworkError2 error) {
          VolleyNetworkUtil.Callback.DefaultImpls.onSessionExpired(this, error);
        }

        public void handleStoryResponse(final StoryList response) {
          hideProgress();
          getRecyclerViewContainer().setError(null);
          // The no-result state is set before the items, so an empty result list shows the
          // no-result message instead of the no-recent one.
          setEmptyState(SearchRecyclerViewContainer.EmptyState.EMPTY_NO_RESULT);
          getRecyclerViewContainer().setOnGeneralErrorListener(null);
          // Copies the stories into a mutable list before handing them to the adapter.
          List<StoryInfo> result = CollectionsKt.toMutableList(response.getMStoryList());
          StoryAdapter adapter = searchAdapter;
          if (adapter != null) {
            adapter.setItems(result);
          }
          // The title shows only when results exist; for example, zero stories hides it and leaves
          // the no-result empty state.
          setMIsTitleVisible(result.size() > 0);
        }

        @Override
        public void onFail(NetworkError2 error) {
          hideProgress();
          getRecyclerViewContainer().setError(error);
          getRecyclerViewContainer().setOnGeneralErrorListener(
              new GeneralErrorView.GeneralErrorListener() {
                @Override
                public void onRetry() {
                  // Retry reruns the whole search and builds a new request from the captured
                  // query.
                  performSearch(query);
                }

                @Override
                public void onCancel() {
                }
              });
        }
      };

      Context context = this;
      // showProgress is false, so this wrapper never hides progress; handleStoryResponse and
      // onFail call hideProgress themselves.
      VolleyNetworkUtil.Callback wrappedCallback =
          new ResponseCallbackWrapper(this, false, callback);
      VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
      // Handed to SessionErrorListener. When invoked, it resends this same request with the token
      // current at that time.
      Function0 retryAction = new RetryRequestAction(storyListRequest, context, wrappedCallback);
      RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(context);
      // Without a queue nothing is sent and the callback never fires, but the search is still
      // logged to analytics below.
      if (requestQueue == null) {
        volleyNetworkUtil.getNetworkLog().debug("requestQueue is null");
      } else {
        volleyNetworkUtil.getNetworkLog().debug(
            "==================================Start Request==================================\n\n");
        volleyNetworkUtil.getNetworkLog()
            .debug("VolleyNetworkUtil url >>> " + storyListRequest.getUrl());
        volleyNetworkUtil.getNetworkLog()
            .debug("VolleyNetworkUtil Method >>> " + storyListRequest.getRequestMethodName());
        volleyNetworkUtil.getNetworkLog()
            .debug("VolleyNetworkUtil param >>> " + storyListRequest.getUrlParamsForGet());
        // Header values carry the session token, so they are not written to the log.
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil header >>> [hidden]");
        volleyNetworkUtil.getNetworkLog()
            .debug("VolleyNetworkUtil body >>> " + storyListRequest.getRequestBodyByteArray());
        byte[] requestBodyByteArray = storyListRequest.getRequestBodyByteArray();
        if (requestBodyByteArray != null) {
          volleyNetworkUtil.getNetworkLog()
              .debug(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
        }
        volleyNetworkUtil.getNetworkLog()
            .debug("VolleyNetworkUtil apiModule >>> " + storyListRequest.getAPIModule());
        volleyNetworkUtil.getNetworkLog()
            .debug("VolleyNetworkUtil requestTag >>> " + storyListRequest.getRequestTag());
        volleyNetworkUtil.getNetworkLog().debug(
            "==================================End Request==================================\n\n");
        TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(storyListRequest,
            new StoryListResponseListener(wrappedCallback),
            new SessionErrorListener(storyListRequest, retryAction, context,
                wrappedCallback));
        // Zero retries and zero backoff mean a single attempt, bounded by the request's own
        // timeout.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(storyListRequest.getTimeout(), 0, 0));
        volleyRequest.setShouldCache(false);
        // cancelAll receives the new request's tag. An earlier search whose request carries the
        // same tag is cancelled before the new one is queued.
        volleyNetworkUtil.cancelAll(context, String.valueOf(volleyRequest.getTag()));
        volleyNetworkUtil.prepareRequest(storyListRequest, false);
        requestQueue.add(volleyRequest);
      }

      FirebaseAnalytics analytics = getAnalytics();
      if (analytics != null) {
        AnalyticsLogger.instance.logSearch(
            analytics,
            query
        );
      }
    }
  }

  public final SearchRecyclerViewContainer getRecyclerViewContainer() {
    return recyclerViewContainer;
  }

  public final EditText getEtInput() {
    return etInput;
  }

  @Override
  public String getScreenName() {
    // Falls back to an empty string when the config has no entry for the search activity.
    String screenName = (String) AppConfig.getScreenNames()
        .get(ConfigKeys.getActivityNameSearch());
    return (screenName != null ? screenName : "");
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_search;
  }

  /**
   * Caches findViewById results by id. The first call for an id searches the view hierarchy and
   * later calls return the stored view. A null result is stored but reads back as null, so that id
   * is searched again on the next call.
   */
  @Override
  public View getViewById(final int resId) {
    if (viewCache28 == null) {
      viewCache28 = new HashMap();
    }
    View view = (View) viewCache28.get(Integer.valueOf(resId));
    if (view == null) {
      view = findViewById(resId);
      viewCache28.put(Integer.valueOf(resId), view);
    }
    return view;
  }

  /**
   * The casts assume the layout's view types. The RecyclerView is taken from inside the container,
   * not looked up by its own id.
   */
  public final void bindViews() {
    View findViewById = findViewById(R.id.recyclerViewContainer);
    recyclerViewContainer = (SearchRecyclerViewContainer) findViewById;
    rvSearch = (RecyclerView) recyclerViewContainer.getRvRecyclerView();
    View findViewById2 = findViewById(R.id.etInput);
    etInput = (EditText) findViewById2;
    View findViewById3 = findViewById(R.id.tvCancel);
    tvCancel = (TextView) findViewById3;
    View findViewById4 = findViewById(R.id.ivDelete);
    ivDelete = (ImageView) findViewById4;
    View findViewById5 = findViewById(R.id.vDeleteDivider);
    vDeleteDivider = findViewById5;
    View findViewById6 = findViewById(R.id.tvListTitle);
    tvListTitle = (TBCTextView) findViewById6;
  }

  public SearchRecyclerViewContainer recyclerViewContainer;

  public RecyclerView rvSearch;

  public EditText etInput;

  public TextView tvCancel;

  public ImageView ivDelete;

  public View vDeleteDivider;

  public TBCTextView tvListTitle;

  /**
   * Lazily created id-to-view cache, used only by getViewById.
   */
  private HashMap viewCache28;

  private String initialQuery;

  /**
   * Handler on the thread that creates the activity. Debounced searches are posted here and are
   * all cancelled together by removeCallbacksAndMessages(null).
   */
  private final Handler handler = new Handler();

  private StoryAdapter searchAdapter;

  public final StoryAdapter getSearchAdapter() {
    return searchAdapter;
  }

  /**
   * Property references passed to the delegates. Index 0 is resultListTitleMode and index 1 is
   * mIsTitleVisible, matching the two setters below.
   */
  static final KProperty[] $$delegatedProperties = {
      (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(
          Reflection.getOrCreateKotlinClass(SearchActivity.class), "resultListTitleMode",
          "getResultListTitleMode()Z")),
      (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(
          Reflection.getOrCreateKotlinClass(SearchActivity.class), "mIsTitleVisible",
          "getMIsTitleVisible()Z"))};

  /**
   * Backed by TitleModeObserver: true means the list shows recent stories, false means it shows
   * search results.
   */
  private final ReadWriteProperty resultListTitleMode$delegate;

  /**
   * Backed by TitleVisibilityObserver, whose afterChange shows or hides tvListTitle.
   */
  private final ReadWriteProperty mIsTitleVisible$delegate;

  private void setResultListTitleMode(boolean resultListTitleMode) {
    resultListTitleMode$delegate
        .setValue(this, $$delegatedProperties[0], Boolean.valueOf(resultListTitleMode));
  }

  private void setMIsTitleVisible(boolean value) {
    mIsTitleVisible$delegate.setValue(this, $$delegatedProperties[1], Boolean.valueOf(value));
  }

  public final TBCTextView getTvListTitle() {
    return tvListTitle;
  }

  public final ArrayList<StoryInfo> getRecentStories() {
    return recentStories;
  }

  /**
   * Recent stories in display order, rebuilt by setupViews. TitleModeObserver reads its size to
   * decide whether the title is visible.
   */
  private ArrayList<StoryInfo> recentStories = new ArrayList();

  /**
   * Static pass-through methods to private members. TitleModeObserver lives in its own class and
   * uses access$updateListTitle and access$setMIsTitleVisible.
   */
  public static final Handler access$getHandler$p(final SearchActivity $this) {
    return $this.handler;
  }

  public static final void access$setEmptyState(final SearchActivity $this,
      final SearchRecyclerViewContainer.EmptyState emptyState) {
    $this.setEmptyState(emptyState);
  }

  public static final void access$performSearch(final SearchActivity $this,
      final String query) {
    $this.performSearch(query);
  }

  public static final void access$setMIsTitleVisible(final SearchActivity $this,
      final boolean value) {
    $this.setMIsTitleVisible(value);
  }

  public static final void access$setResultListTitleMode(final SearchActivity $this,
      final boolean resultListTitleMode) {
    $this.setResultListTitleMode(resultListTitleMode);
  }

  public static final void access$updateListTitle(final SearchActivity $this,
      final boolean isResultListTitleMode) {
    $this.updateListTitle(isResultListTitleMode);
  }

  public static final long access$getDebounceDelay$cp() {
    return debounceDelay;
  }

  public static final int access$getPageSize$cp() {
    return pageSize;
  }

  /**
   * Title mode starts true and visibility starts false. ObservableProperty does not call
   * afterChange for these initial values, so the header is first updated when setupViews sets the
   * mode.
   */
  public SearchActivity() {
    Boolean initialValue = Boolean.valueOf(true);
    this.resultListTitleMode$delegate = new TitleModeObserver(initialValue, initialValue, this);
    Boolean value = Boolean.valueOf(false);
    this.mIsTitleVisible$delegate = new TitleVisibilityObserver(value, value, this);
  }

  /**
   * Exposes the debounce delay and page size through static getters.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final long getDebounceDelay() {
      return SearchActivity.access$getDebounceDelay$cp();
    }

    public final int getPageSize() {
      return SearchActivity.access$getPageSize$cp();
    }
  }

  public static final Companion Companion = new Companion(null);
}
