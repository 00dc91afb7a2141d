/*
 * Shows a menu dialog for one bookmarked story, offering an unbookmark action and, when the story
 * has a non-blank share URL, a share action. Callers go through show, which builds the fragment
 * with the story in its argument Bundle and the listener on the instance, then adds it to the host
 * fragment's child manager. During setup the fragment reads the story back from the arguments,
 * builds the ShareItem list from it and hands rendering to ShareItemList. Item clicks are routed
 * to the BookmarkListener, while the close button and the space view only call closeToolbar.
 */
package com.torvedor.enterprise.android.tbc.others;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareItem;
import com.torvedor.enterprise.android.tbc.toolbar.builders.ShareItemList;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * a fragment to show bookmark menu.
 */
public final class BookmarkToolbarFragment extends BaseDialogFragment {

    /** factory methods for showing the bookmark menu */
    public static final Companion Companion = new Companion();

    /** listener of bookmark toolbar actions */
    public interface BookmarkListener {

        /** called when the unbookmark item is chosen */
        void onClose();

        /** share story */
        void onShare(StoryInfo story);
    }

    /** selections container */
    private LinearLayout selectionContainer;

    /** title view */
    private TextView titleView;

    /** click to close toolbar */
    private ImageView closeButton;

    /** space under selections */
    private View spaceView;

    /** determine which story we should to deal with */
    private StoryInfo storyInfo;

    /** listener for outside communication */
    private BookmarkListener listener;

    /** view cache */
    private HashMap viewCache;

    /**
     * The listener is kept only in this field and not in the arguments Bundle, so an instance
     * recreated by the system from its arguments has no listener until this is called again.
     */
    public final void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    public final BookmarkListener getListener() {
        return listener;
    }

    /**
     * provide layout file
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_bookmark_toolbar;
    }

    /**
     * acquire widget references from the root view
     */
    @Override
    public void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        closeButton = (ImageView) rootView.findViewById(R.id.ivClose);
        selectionContainer = (LinearLayout) rootView.findViewById(R.id.llSelectionContainer);
        spaceView = rootView.findViewById(R.id.vSpace);
    }

    /** init views with data and listeners */
    @Override
    public void setUpViews() {
        // Arguments are loaded first because buildShareItems reads storyInfo to decide whether the
        // share entry is added; selectionContainer, spaceView and closeButton must already have
        // been assigned by initViews.
        loadArguments();
        ShareItemList itemList = new ShareItemList();
        itemList.getItems().addAll(buildShareItems());
        itemList.render(selectionContainer);
        // Tapping the empty space or the close icon only calls closeToolbar, without notifying the
        // listener.
        spaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeToolbar();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeToolbar();
            }
        });
    }

    /**
     * Load arguments
     */
    @Override
    public void loadArguments() {
        Bundle arguments = getArguments();
        // With no Bundle, storyInfo keeps its previous value; with a Bundle whose story entry is
        // missing or is not a StoryInfo, it becomes null.
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable(BundleKeys.getStoryKey());
            storyInfo = serializable instanceof StoryInfo ? (StoryInfo) serializable : null;
        }
    }

    /**
     * Share item list
     */
    private final List<ShareItem> buildShareItems() {
        List<ShareItem> items = new ArrayList<>();
        // The unbookmark entry is always added first, so the list holds one item, or two when
        // sharing is possible.
        items.add(new ShareItem(R.drawable.home_icon_bookmark, R.string.bookmark_btn_unbookmark, new ShareItemList.ShareItemListener() {
            @Override
            public void onClicked() {
                notifyListenerClose();
            }
        }));
        StoryInfo story = this.storyInfo;
        String shareUrl;
        // Sharing is offered only when a story is loaded and its share URL is neither null nor
        // blank; for example, a URL made only of spaces yields just the unbookmark entry.
        if (story != null && (shareUrl = story.getShareUrl()) != null && !StringsKt.isBlank(shareUrl)) {
            items.add(new ShareItem(R.drawable.reading_icon_share, R.string.bookmark_btn_share, new ShareItemList.ShareItemListener() {
                @Override
                public void onClicked() {
                    // The story and listener are read again at click time, so a null value at that
                    // moment makes the click do nothing; unlike unbookmark, sharing does not call
                    // closeToolbar.
                    StoryInfo info = storyInfo;
                    if (info != null) {
                        BookmarkListener bookmarkListener = getListener();
                        if (bookmarkListener != null) {
                            bookmarkListener.onShare(info);
                        }
                    }
                }
            }));
        }
        return items;
    }

    /**
     * triggers listener call
     */
    private final void notifyListenerClose() {
        // closeToolbar runs before the listener's onClose, so the callback comes after the menu
        // has been asked to close.
        closeToolbar();
        BookmarkListener bookmarkListener = this.listener;
        if (bookmarkListener != null) {
            bookmarkListener.onClose();
        }
    }

    @Override
    public String getTitle() {
        // Looks up the configured screen name under the TB_QUESTIONS key and falls back to an
        // empty string when the map has no entry.
        String title = (String) AppConfig.getScreenNames().get(ConfigKeys.getTB_QUESTIONS());
        return title == null ? "" : title;
    }

    /** clear view binding memory if need */
    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /** clear the view cache when the view is destroyed */
    @Override
    public void onDestroyView() {
        // The superclass runs first, then the view cache is emptied so it holds no widget
        // references after the view hierarchy is torn down.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Static shortcut so Java callers can open the menu without going through the Companion field.
     */
    public static final void show(Fragment fragment, StoryInfo storyInfo, BookmarkListener listener) {
        Companion.show(fragment, storyInfo, listener);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * create a new instance with the story argument and listener
         */
        private final BookmarkToolbarFragment createFragment(StoryInfo storyInfo, BookmarkListener listener) {
            BookmarkToolbarFragment fragment = new BookmarkToolbarFragment();
            Bundle args = new Bundle();
            args.putSerializable(BundleKeys.getStoryKey(), storyInfo);
            fragment.setArguments(args);
            fragment.setListener(listener);
            return fragment;
        }

        /** show bookmark menu with factory utility method */
        public final void show(Fragment fragment, StoryInfo storyInfo, BookmarkListener listener) {
            BookmarkToolbarFragment fragmentDialog = createFragment(storyInfo, listener);
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            fragmentDialog.show(childFragmentManager, "BookmarkToolbarListFragment");
            // Executing pending transactions makes the dialog's add take effect before show
            // returns rather than on a later frame.
            fragment.getChildFragmentManager().executePendingTransactions();
        }
    }
}
