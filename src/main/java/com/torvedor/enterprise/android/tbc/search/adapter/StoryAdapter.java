/*
 * Keeps its own copy of a story list for a RecyclerView of SearchItemView rows. setItems swaps the
 * whole list and refreshes every row. Each bind sets the title and attaches a fresh click handler
 * that holds that row's story and bound position.
 */
package com.torvedor.enterprise.android.tbc.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.search.ui.SearchItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per story title on the search page, for both the recent searches and the results. A tap
 * hands the story and its row index to the listener.
 */
public final class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {

    private final List<StoryInfo> items = new ArrayList<>();
    private StoryClickListener listener;

    public final void setItems(List<StoryInfo> stories) {
        // Copied, so a later change to the caller's list does not reach the shown rows.
        List<StoryInfo> copy = stories != null ? new ArrayList<>(stories) : new ArrayList<StoryInfo>();
        // A null argument leaves the list empty.
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it are not notified.
     */
    public final List<StoryInfo> getItems() {
        return items;
    }

    public final void setListener(StoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built in code with no attribute set and a default style of 0, and no layout
        // params are set here.
        return new StoryViewHolder(new SearchItemView(parent.getContext(), null, 0));
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface StoryClickListener {
        void onItemClick(StoryInfo storyInfo, int position);
    }

    public final class StoryViewHolder extends RecyclerView.ViewHolder {

        private final SearchItemView searchItemView;

        public StoryViewHolder(SearchItemView searchItemView) {
            super(searchItemView);
            this.searchItemView = searchItemView;
        }

        public final void bind(final StoryInfo storyInfo, final int position) {
            searchItemView.getTvName().setText(storyInfo.getStoryName());
            searchItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reports the position captured at bind time. setItems rebinds every row,
                        // so this position matches the list as of the last refresh.
                        listener.onItemClick(storyInfo, position);
                    }
                }
            });
        }
    }
}
