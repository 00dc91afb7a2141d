/*
 * Recycler container for search screens. It adds an enum that pairs each empty case with an icon
 * drawable and a message string, and its constructors all lead to the three-argument base
 * constructor.
 */
package com.torvedor.enterprise.android.tbc.search.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;
import com.tbcstory.app.android.R;

import kotlin.NoWhenBranchMatchedException;

public final class SearchRecyclerViewContainer extends BaseRecyclerViewContainer {
    public enum EmptyState {
        EMPTY_NO_RECENT,
        EMPTY_NO_RESULT;

        /**
         * Maps each constant to its icon. The default branch cannot be reached with the two
         * constants and throws if a constant is added without a case.
         */
        public final int getEmptyDrawableRes() {
            switch (this) {
                case EMPTY_NO_RECENT:
                    return R.drawable.emptystate_icon_nosearch_record_big;
                case EMPTY_NO_RESULT:
                    return R.drawable.emptystate_icon_nobookmark_big;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * Mirrors the icon mapping for the message text, so both switches need a case for any new
         * constant.
         */
        public final int getEmptyMessageRes() {
            switch (this) {
                case EMPTY_NO_RECENT:
                    return R.string.search_placeholder_empty_no_recent;
                case EMPTY_NO_RESULT:
                    return R.string.search_placeholder_empty_no_result;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    public SearchRecyclerViewContainer(Context context) {
        // Null attrs and a zero style keep all setup in the three-argument constructor.
        this(context, null, 0);
    }

    public SearchRecyclerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecyclerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
