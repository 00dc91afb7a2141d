/*
 * Describes one toolbar button by its image resource, click listener, string tag, enabled flag and
 * login requirement. These are fixed at construction, while the ToolbarItemView shown for the item
 * is attached later through setItemView.
 */
package com.torvedor.enterprise.android.tbc.models.toolbar;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer;
import com.torvedor.enterprise.android.tbc.toolbar.views.ToolbarItemView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToolbarItem {
    /**
     * Tag values that callers can pass as itemTag to tell items apart; nothing in this class
     * checks that a tag is one of them.
     */
    public static final String ITEM_TAG_HOME = "home";
    public static final String ITEM_TAG_REFRESH = "refresh";
    public static final String ITEM_TAG_GO_BACK = "goBack";
    public static final String ITEM_TAG_GO_FORWARD = "goForward";
    public static final String ITEM_TAG_BOOKMARK = "bookmark";
    public static final String ITEM_TAG_COMMENT = "comment";
    public static final String ITEM_TAG_SHARE = "share";
    public static final String ITEM_TAG_CLOSE = "close";
    public static final Companion Companion = new Companion();
    private final int imageRes;
    private final TBCToolBarContainer.ToolbarItemListener listener;
    private final String itemTag;
    private final boolean isEnabled;
    private final boolean isLoginRequired;
    /**
     * The only mutable field; it stays null until setItemView is called.
     */
    private ToolbarItemView itemView;

    public ToolbarItem(final int imageRes, final TBCToolBarContainer.ToolbarItemListener listener,
            final String itemTag, final boolean isEnabled, final boolean isLoginRequired) {
        this.imageRes = imageRes;
        this.listener = listener;
        this.itemTag = itemTag;
        this.isEnabled = isEnabled;
        this.isLoginRequired = isLoginRequired;
    }

    public ToolbarItem() {
        // Mask 31 sets bits 1 through 16, so every passed value is replaced: imageRes -1, no
        // listener, no tag, enabled true and login not required. A default item is therefore
        // enabled even though false is passed here.
        this(0, null, null, false, false, 31, null);
    }

    /**
     * Each set bit of i swaps in a default: 1 gives imageRes -1, 2 a null listener, 4 a null
     * itemTag, 8 isEnabled true and 16 isLoginRequired false. The marker only distinguishes this
     * signature.
     */
    public ToolbarItem(final int imageRes, final TBCToolBarContainer.ToolbarItemListener listener,
            final String itemTag, final boolean isEnabled, final boolean isLoginRequired, final int i,
            final DefaultConstructorMarker mad) {
        this((i & 1) != 0 ? -1 : imageRes,
                (i & 2) != 0 ? (TBCToolBarContainer.ToolbarItemListener) null : listener,
                (i & 4) != 0 ? (String) null : itemTag, (i & 8) != 0 ? true : isEnabled,
                (i & 16) != 0 ? false : isLoginRequired);
    }

    public final int getImageRes() {
        return imageRes;
    }

    public final TBCToolBarContainer.ToolbarItemListener getListener() {
        return listener;
    }

    public final String getItemTag() {
        return itemTag;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    public final boolean isLoginRequired() {
        return isLoginRequired;
    }

    public final ToolbarItemView getItemView() {
        return itemView;
    }

    public final void setItemView(final ToolbarItemView itemView) {
        this.itemView = itemView;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
