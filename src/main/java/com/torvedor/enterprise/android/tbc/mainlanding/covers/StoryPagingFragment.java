package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvedor.enterprise.android.tbc.common.cache.RecyclerScrollHelper;
import com.torvedor.enterprise.android.tbc.models.common.Cursor;
import com.torvedor.enterprise.android.tbc.models.common.Paging;
import com.torvedor.enterprise.android.tbc.models.story.StoryList;

import java.util.HashMap;

import kotlin.Unit;

/**
 * Adds load-more paging to the grid. The "before" cursor of each response becomes the key for the
 * next page, and paging stops once a response carries no cursor.
 */
public abstract class StoryPagingFragment extends StoryGridFragment {
    private HashMap viewCache;
    /**
     * Starts true so the first scroll to the end can load. It is cleared when a response has no
     * cursor and restored by refresh.
     */
    private boolean hasMore = true;
    private boolean scrolledToBottom;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Re-enable loading of further pages
        setRefreshAction(() -> {
            hasMore = true;
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        new RecyclerScrollHelper().attach(getStoryListView(), new RecyclerScrollHelper.OnScrollListener() {
            @Override
            public void onScroll() {
                RecyclerView.LayoutManager layoutManager = getStoryListView().getLayoutManager();
                // Request the next page once the last item of the grid is reached
                if (layoutManager instanceof GridLayoutManager && getLoadMoreState().isEnabled()
                        && ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() == ((GridLayoutManager) layoutManager).getItemCount() - 1) {
                    scrolledToBottom = true;
                    // Loading is set before the request so further scroll events during it send no
                    // duplicate requests. hasMore blocks requests past the last page.
                    if (scrolledToBottom && !isLoading() && hasMore) {
                        setLoading(true);
                        getStoryGridAdapter().setLoadingVisible(true);
                        requestStoryList(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onStoryListLoaded(StoryList response, boolean isLoadMore) {
        // super runs first so the base class handles the response before the key is replaced.
        super.onStoryListLoaded(response, isLoadMore);
        Cursor paging;
        Paging mPaging = response.getMPaging();
        String before = null;
        // A missing paging block or cursor leaves before as null, which ends paging.
        if (!(mPaging == null || (paging = mPaging.getPaging()) == null)) {
            before = paging.getBefore();
        }
        setStoryListKey(before);
        if (getStoryListKey() == null) {
            this.hasMore = false;
        }
    }

    @Override
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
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
}
