/*
 * Holds a category list for a RecyclerView. setItems replaces the list and refreshes every cell.
 * Each cell is a CategoryItemView built in code rather than inflated from a layout. Binding sets
 * the name and image and attaches a click handler that reads listener at tap time, so a listener
 * set after binding still receives taps.
 */
package com.torvedor.enterprise.android.tbc.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem;
import com.torvedor.enterprise.android.tbc.search.ui.CategoryItemView;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of story categories on the search tab. Each cell shows the category image and its display
 * name; a tap hands the category to the listener.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final List<StoryCategoryItem> items = new ArrayList<>();
    private CategoryClickListener listener;

    public final void setItems(List<StoryCategoryItem> categories) {
        items.clear();
        // A null list (no categories stored yet) leaves the grid empty.
        if (categories != null) {
            items.addAll(categories);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changing it without a notify call leaves the grid out of
     * step with the data.
     */
    public final List<StoryCategoryItem> getItems() {
        return items;
    }

    public final void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built with no attribute set and a default style of 0.
        CategoryItemView itemView = new CategoryItemView(parent.getContext(), null, 0);
        // The cell is not inflated into a parent, so no layout params come from inflation and they
        // are set here: full column width, height sized to content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // position is below items.size(), since that is the count getItemCount reports.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CategoryClickListener {
        void onCategoryClick(StoryCategoryItem categoryItem);
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final CategoryItemView categoryView;

        public CategoryViewHolder(CategoryItemView categoryView) {
            super(categoryView);
            this.categoryView = categoryView;
        }

        public final void bind(final StoryCategoryItem categoryItem) {
            categoryView.getTvName().setText(categoryItem.getTextForDisplay());
            // The placeholder colour shows until the image loads. A recycled cell gets a new load
            // into the same ImageView, which replaces its earlier image.
            Glide.with(categoryView.getContext())
                    .load(categoryItem.getImage())
                    .placeholder(R.color.colorImagePlaceHolder)
                    .into(categoryView.getIvImage());
            // A new click handler on each bind replaces the previous one, so a recycled cell
            // reports the category it now shows.
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCategoryClick(categoryItem);
                    }
                }
            });
        }
    }
}
