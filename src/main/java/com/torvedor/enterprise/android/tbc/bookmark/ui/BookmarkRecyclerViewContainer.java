/*
 * Recycler container for bookmarks whose empty-state view may be a BookmarkEmptyErrorContainer. It
 * resolves that view lazily by casting the common empty container from the base class. It wires
 * the view's button to a replaceable listener and can refresh the empty-state texts. Every path
 * handles the case where the empty view is some other type by doing nothing.
 */
package com.torvedor.enterprise.android.tbc.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer;
import com.tbcstory.app.android.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BookmarkRecyclerViewContainer extends BaseRecyclerViewContainer {

    /**
     * Holds no members; it only gives the class a static Companion instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Kotlin's lazy computes the value on the first getter call and caches it, null included, so a
     * mismatched type is resolved only once.
     */
    private final Lazy vBookmarkEmptyErrorContainerLazy =
            LazyKt.lazy(new EmptyErrorContainerProvider());

    public final BookmarkEmptyErrorContainer getVBookmarkEmptyErrorContainer() {
        return (BookmarkEmptyErrorContainer) vBookmarkEmptyErrorContainerLazy.getValue();
    }


    // Resolves the common empty container as a bookmark one, if it is one.
    private final class EmptyErrorContainerProvider extends Lambda<BookmarkEmptyErrorContainer> implements Function0<BookmarkEmptyErrorContainer> {

        EmptyErrorContainerProvider() {
            super(0);
        }

        @Override
        public BookmarkEmptyErrorContainer invoke() {
            // Yields null rather than throwing when the layout's common container is not the
            // bookmark subclass.
            CommonEmptyErrorContainer commonEmptyErrorContainer = getVCommonEmptyErrorContainer();
            return (BookmarkEmptyErrorContainer) (commonEmptyErrorContainer instanceof BookmarkEmptyErrorContainer
                    ? commonEmptyErrorContainer : null);
        }

    }

    public interface OnEmptyBtnClickListener {
        void onEmptyBtnClick();
    }
    
    private OnEmptyBtnClickListener onBookmarkEmptyBtnClickListener;

    public final OnEmptyBtnClickListener getOnBookmarkEmptyBtnClickListener() {
        return onBookmarkEmptyBtnClickListener;
    }

    public final void setOnBookmarkEmptyBtnClickListener(final OnEmptyBtnClickListener onBookmarkEmptyBtnClickListener) {
        // areEqual is null-safe, so setting the same listener again, or null when it is already
        // null, skips the rebinding.
        if (!Intrinsics.areEqual(this.onBookmarkEmptyBtnClickListener, onBookmarkEmptyBtnClickListener)) {
            this.onBookmarkEmptyBtnClickListener = onBookmarkEmptyBtnClickListener;
            BookmarkEmptyErrorContainer bookmarkEmptyErrorContainer = getVBookmarkEmptyErrorContainer();
            TBCRoundCornerButton btnLogin = bookmarkEmptyErrorContainer == null ? null : bookmarkEmptyErrorContainer.getBtnLogin();
            // No click handler is attached when the container or its button is missing. A later
            // call with a different listener tries again.
            if (btnLogin != null) {
                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The field is read at click time, not captured here. The button therefore
                        // always calls the current listener, and once the field is set to null a
                        // click does nothing.
                        OnEmptyBtnClickListener listener = getOnBookmarkEmptyBtnClickListener();
                        if (listener != null) {
                            listener.onEmptyBtnClick();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_bookmark_recycler_view_container;
    }

    @Override
    protected void setupDefaults() {
        super.setupDefaults();
        // This needs the common empty container to exist when setupDefaults runs; the two weights
        // are passed through unchanged.
        getVCommonEmptyErrorContainer().setSpaceWeights(2, 3);
    }

    // Refreshes the empty-state texts for the current login state.
    public final void updateListMargin() {
        // Does nothing when the empty view is not a bookmark container. Call it after login state
        // changes so the message and button text match.
        BookmarkEmptyErrorContainer bookmarkEmptyErrorContainer = getVBookmarkEmptyErrorContainer();
        if (bookmarkEmptyErrorContainer != null) {
            bookmarkEmptyErrorContainer.inflateLayout();
        }
    }

    public BookmarkRecyclerViewContainer(Context context) {
        this(context, null, 0);
    }

    public BookmarkRecyclerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkRecyclerViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
