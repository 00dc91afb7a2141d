/*
 * Collects ToolbarItem entries through the mutable list returned by getItems and hands them, with
 * the owning fragment, to a TBCToolBarContainer for display.
 */
package com.torvedor.enterprise.android.tbc.toolbar.builders;

import android.support.v4.app.Fragment;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer;
import com.torvedor.enterprise.android.tbc.models.toolbar.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar item list builder.
 */
public final class ToolbarItemList {

    /**
     * Toolbar item list
     */
    private List<ToolbarItem> items = new ArrayList<>();

    public final List<ToolbarItem> getItems() {
        return items;
    }

    /**
     * Render Toolbar list to  TBCToolBarContainer.
     */
    public final void attachTo(TBCToolBarContainer container, Fragment fragment) {
        // The list field itself is passed, so the container receives the items in the order they
        // were added.
        container.populate(items, fragment);
    }
}
