package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate;
import com.torvedor.enterprise.android.tbc.models.toolbar.ToolbarItem;
import com.torvedor.enterprise.android.tbc.ui.toolbar.BookmarkToolbarItemView;
import com.torvedor.enterprise.android.tbc.ui.toolbar.NavigationToolbarItemView;
import com.torvedor.enterprise.android.tbc.toolbar.views.ToolbarItemView;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Horizontal row of toolbar item views with equal-weight spacers between them. Each item keeps a
 * reference to its own view.
 */
public final class TBCToolBarContainer extends LinearLayout {
    public TBCToolBarContainer(Context context) {
        // Mask 6 sends null attrs and defStyleAttr 0 through the masked constructor.
        this(context, null, 0, 6, null);
    }

    public TBCToolBarContainer(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs but resets defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public TBCToolBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public TBCToolBarContainer(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private List<ToolbarItem> items;

    /**
     * Returns null when populate has not run yet, no item has the tag, or the matching item has no
     * view. The first matching tag wins.
     */
    public final ToolbarItemView findItemView(String itemTag) {
        Intrinsics.checkParameterIsNotNull(itemTag, "itemTag");
        Object found = null;
        ToolbarItemView toolBarItem;
        ToolbarItem item;
        List<ToolbarItem> list = this.items;
        if (list != null) {
            for (Object candidate : list) {
                if (Intrinsics.areEqual(((ToolbarItem) candidate).getItemTag(), (Object) itemTag)) {
                    found = candidate;
                    break;
                }
            }
            item = (ToolbarItem) found;
            if (item != null) {
                toolBarItem = item.getItemView();
                return toolBarItem;
            }
        }
        toolBarItem = null;
        return toolBarItem;
    }

    public final void populate(List<ToolbarItem> itemList, Fragment fragment) {
        Intrinsics.checkParameterIsNotNull(itemList, "itemList");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.items = itemList;

        // An empty list replaces items but leaves the existing child views in place. A non-empty
        // list rebuilds every child.
        if (!itemList.isEmpty()) {
            removeAllViews();
            int i = 0;
            // RangesKt.until(0, n) ends at n - 1, so with 3 items i runs 0, 1, 2.
            for (IntRange range = RangesKt.until(0, itemList.size());
                 i <= range.getLast();
                 i++) {
                ToolbarItemView view;
                ToolbarItem item = itemList.get(i);
                Object companion = ToolbarItemView.Companion;
                Context context = getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                // A plain ToolbarItemView is the default for a null tag or any tag not listed
                // below.
                view = new ToolbarItemView(context, null, 0, 6, null);

                String itemTag = item.getItemTag();
                if (itemTag != null) {
                    switch (itemTag) {
                        case "goBack":
                            Context context2 = getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context2, "context");
                            view = new NavigationToolbarItemView(context2, null, 0, 6, null);
                            break;
                        case "goForward":
                            Context context3 = getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context3, "context");
                            view = new NavigationToolbarItemView(context3, null, 0, 6, null);
                            break;
                        case "bookmark":
                            Context context1 = getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context1, "context");
                            view = new BookmarkToolbarItemView(context1, null, 0, 6, null);
                            break;
                    }
                }
                view.setItem(item);
                if (item.isLoginRequired()) {
                    LoginGate.attachLoginGate$default(
                            view,
                            new LoginItemClickListener(item),
                            fragment,
                            new LoginAnalyticsAction(fragment),
                            0, 8, null);
                } else {
                    view.setOnClickListener(new ItemClickListener(item));
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                view.setLayoutParams(layoutParams);
                // Must follow the click listener setup, because View.setOnClickListener turns
                // clickable on. Setting it earlier would let disabled items stay clickable.
                view.setClickable(item.isEnabled());
                // findItemView depends on this back-reference to look up the view by tag.
                item.setItemView(view);
                addView(view);

                // Spacers go only between items: 3 items give 3 views plus 2 spacers, 5 children
                // in all.
                if (i < itemList.size() - 1) {
                    addSpacer();
                }

                if (i == range.getLast()) break;
            }
        }
    }

    private final void addSpacer() {
        Space space = new Space
        (getContext());
        // Zero width with weight 1 makes every spacer take an equal share of the leftover width.
        space.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                1f));
        addView(space);
    }

    public interface ToolbarItemListener {
        void onClick();
    }

    /**
     * Click action used behind the login gate. It does nothing when the item has no listener.
     */
    static final class LoginItemClickListener implements View.OnClickListener {
        private final ToolbarItem item;

        @Override
        public final void onClick(View view) {
            ToolbarItemListener listener = item.getListener();
            if (listener != null) {
                listener.onClick();
            }
        }

        LoginItemClickListener(ToolbarItem toolbarItem) {
            this.item = toolbarItem;
        }
    }

    /**
     * Passed to the login gate as a no-argument function. It returns Unit.INSTANCE because
     * Function0 must return a value.
     */
    static final class LoginAnalyticsAction extends Lambda implements Function0 {
        private final Fragment fragment;

        @Override
        public Object invoke() {
            trackAnalytics();
            return Unit.INSTANCE;
        }

        public final void trackAnalytics() {
            FirebaseAnalytics analytics;
            Fragment fragment = this.fragment;
            // Logs the register-popup event only for a BaseFragment whose analytics is non-null.
            // Any other fragment logs nothing.
            if (!(fragment instanceof BaseFragment)) {
                fragment = null;
            }
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (!(baseFragment == null || (analytics = baseFragment.getAnalytics())
                    == null)) {
                AnalyticsEventsKt.logTriggerRegisterPopup(analytics);
            }
        }

        LoginAnalyticsAction(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    /**
     * Click action for items that need no login. An item with no listener ignores clicks.
     */
    static final class ItemClickListener implements View.OnClickListener {
        private final ToolbarItem item;

        @Override
        public final void onClick(View view) {
            ToolbarItemListener listener = item.getListener();
            if (listener != null) {
                listener.onClick();
            }
        }

        ItemClickListener(ToolbarItem toolbarItem) {
            this.item = toolbarItem;
        }
    }
}
