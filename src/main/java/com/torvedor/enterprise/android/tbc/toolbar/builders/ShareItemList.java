/*
 * Holds a list of ShareItem entries that a caller fills through getItems, then turns them into one
 * clickable ShareItemView per entry inside a LinearLayout.
 */
package com.torvedor.enterprise.android.tbc.toolbar.builders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.models.toolbar.ShareItem;
import com.torvedor.enterprise.android.tbc.toolbar.views.ShareItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Share item list builder.
 */
public final class ShareItemList {

    /**
     * Share item list
     */
    private List<ShareItem> items = new ArrayList<>();

    public final List<ShareItem> getItems() {
        return items;
    }

    public interface ShareItemListener {

        /**
         * Called when a share button is clicked, triggered by user's interaction.
         */
        void onClicked();
    }

    /**
     * Render ShareItem list to container (LinearLayout).
     */
    public final void render(LinearLayout container) {
        // An empty list returns before clearing, so any views already in the container stay in
        // place.
        if (items.isEmpty()) {
            return;
        }
        // Otherwise the container is emptied first so repeated renders do not stack duplicate
        // rows; views are then added in list order.
        container.removeAllViews();
        for (final ShareItem item : items) {
            Context context = container.getContext();
            ShareItemView shareItemView = new ShareItemView(context, null, 0);
            shareItemView.setItem(item);
            shareItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The item's listener is read at click time, and a null listener makes the tap
                    // do nothing.
                    ShareItemListener listener = item.getListener();
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });
            container.addView(shareItemView);
        }
    }
}
