/*
 * Feeds a RecyclerView with two lists, pending comments first and posted comments after them, each
 * drawn as a left or right bubble depending on what the item reports for the story UUID.
 * getItemViewType maps an adapter position to one of four numeric view types. onCreateViewHolder
 * turns that number back through the lookup and builds the matching view and holder. On binding,
 * each holder reads its own adapter position and fetches its item. Every mutator offsets
 * posted-comment indices by the pending count before notifying, so both lists must only change
 * through these methods.
 */
package com.torvedor.enterprise.android.tbc.comment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.comment.view.CommentTextBubbleView;
import com.torvedor.enterprise.android.tbc.comment.view.CommentTextBubbleView2;
import com.torvedor.enterprise.android.tbc.comment.view.PendingCommentView;
import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.ICommentContract;
import com.torvedor.enterprise.android.tbc.models.comment.PendingCommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAction;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Item width is taken from the parent in onCreateViewHolder before any holder is built, because
 * the holder constructor reads it to size the row.
 */
public final class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Called with the pending item under a tapped pending bubble, looked up when the tap happens.
     */
    public interface PendingClickListener {
        void onPendingClick(@NonNull final PendingCommentItem pendingCommentItem);
    }

    /**
     * Receives the comment bound to a bubble together with the action chosen in that bubble's
     * sub-comment control.
     */
    public interface SubCommentListener {
        void onSubCommentAction(@NonNull final CommentItem comment,
                                @NonNull final SubCommentAction subCommentAction);
    }

    public static final class ViewTypeHolder {

        public static final class ViewTypeLookup {

            private ViewTypeLookup() {
            }

            public enum ViewType {
                /**
                 * These codes are what getItemViewType returns and findViewType matches by value,
                 * so they must stay distinct.
                 */
                COMMENT_BUBBLE_TEXT_LEFT(1),

                COMMENT_BUBBLE_TEXT_RIGHT(2),

                PENDING_COMMENT_BUBBLE_TEXT_LEFT(3),

                PENDING_COMMENT_BUBBLE_TEXT_RIGHT(4);

                private final int type;

                ViewType(final int type) {
                    this.type = type;
                }

                public final int getType() {
                    return type;
                }
            }

            /**
             * Reverses getType by comparing against each constant in turn; for example 3 gives
             * PENDING_COMMENT_BUBBLE_TEXT_LEFT, and any unlisted number gives null, which
             * onCreateViewHolder rejects with an exception.
             */
            @Nullable
            public final ViewType findViewType(final int type) {
                final ViewType viewType;
                if (type == ViewType.COMMENT_BUBBLE_TEXT_LEFT.getType()) {
                    viewType = ViewType.COMMENT_BUBBLE_TEXT_LEFT;
                } else if (type == ViewType.COMMENT_BUBBLE_TEXT_RIGHT.getType()) {
                    viewType = ViewType.COMMENT_BUBBLE_TEXT_RIGHT;
                } else if (type == ViewType.PENDING_COMMENT_BUBBLE_TEXT_LEFT.getType()) {
                    viewType = ViewType.PENDING_COMMENT_BUBBLE_TEXT_LEFT;
                } else if (type == ViewType.PENDING_COMMENT_BUBBLE_TEXT_RIGHT.getType()) {
                    viewType = ViewType.PENDING_COMMENT_BUBBLE_TEXT_RIGHT;
                } else {
                    viewType = null;
                }
                return viewType;
            }
        }

        /**
         * Single shared lookup used by onCreateViewHolder.
         */
        public static final ViewTypeLookup registry = new ViewTypeLookup();
    }

    public final class CommentBubbleViewHolder extends CommentViewHolder
            implements View.OnCreateContextMenuListener {

        /**
         * The same object as itemView, kept with its concrete type so updateView and the listener
         * setters can be called.
         */
        private final CommentTextBubbleView2 bubbleView;

        /**
         * Last item pushed to the view; it is compared on rebind to skip redundant updates and is
         * read when a sub-comment action fires.
         */
        @Nullable
        private CommentItem comment;

        public CommentBubbleViewHolder(@NonNull final CommentTextBubbleView2 thisItemView) {
            super(thisItemView);
            bubbleView = thisItemView;
        }

        private void bindComment(@Nullable final CommentItem newComment) {
            // Updates when the old item is set and differs from the new one, or when the old is
            // null and the new is not; two nulls skip the update.
            if (comment != null ? !comment.isEqual(newComment) : newComment != null) {
                comment = newComment;
                bubbleView.updateView(newComment);
            }
            // The context-menu listener is set or cleared on every bind because holders are
            // reused, and a recycled holder would otherwise keep the report menu of a previous
            // item.
            if (newComment != null) {
                final Context context = itemView.getContext();
                if (shouldShowReport(context, newComment)) {
                    bubbleView.setOnCreateContextMenuListener(this);
                } else {
                    bubbleView.setOnCreateContextMenuListener(null);
                }
            } else {
                bubbleView.setOnCreateContextMenuListener(null);
            }
            // The shared listener returns false, so the long press is left unconsumed for the
            // view's own handling, such as showing the context menu.
            bubbleView.setOnLongClickListener(FalseLongClickListener.instance);
        }

        /**
         * Comments whose association type is AUTHOR never offer reporting; for all others the
         * stored preference decides.
         */
        private boolean shouldShowReport(@NonNull final Context context,
                                         @NonNull final CommentItem commentItem) {
            return Intrinsics.areEqual(commentItem.getAssociationType(), CommentItem.AssociationType.AUTHOR)
                    ? false
                    : AppPreferences.instance.getCanReportComment(context);
        }

        @Override
        public void onCreateContextMenu(final ContextMenu contextMenu,
                                        final View view,
                                        final ContextMenu.ContextMenuInfo contextMenuInfo) {
            if (contextMenu != null) {
                // The adapter position is passed as the group id, letting the code that handles
                // the selected item find which row it came from.
                contextMenu.add(getAdapterPosition(),
                        0, 0, R.string.comment_report_btn_title);
            }
        }

        @Override
        public void bindContent() {
            // getComment subtracts the pending count, so this works only for positions in the
            // posted-comment range, which getItemViewType guarantees for this holder type.
            bindComment(getComment(getAdapterPosition()));
            // The listener reads the comment field at click time rather than capturing it, so it
            // reports whatever item is bound when the tap happens.
            bubbleView.setOnSubCommentClickListener(
                    new CommentTextBubbleView2.OnSubCommentClickListener() {

                        @Override
                        public void onSubCommentClick(final SubCommentAction subCommentAction) {
                            final CommentItem thisComment = comment;
                            if (thisComment != null) {
                                final SubCommentListener subCommentListener =
                                        CommentAdapter.this.getSubCommentListener();
                                if (subCommentListener != null) {
                                    subCommentListener.onSubCommentAction(
                                            thisComment, subCommentAction);
                                }
                            }
                        }
                    });
        }
    }

    public final class PendingCommentViewHolder extends CommentViewHolder {

        private final PendingCommentView pendingView;
        @Nullable
        private PendingCommentItem pendingComment;

        public PendingCommentViewHolder(@NonNull final PendingCommentView thisItemView) {
            super(thisItemView);
            pendingView = thisItemView;
            // The listener is set once per holder and resolves the position on each tap;
            // NO_POSITION, such as during a pending removal, is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(@NonNull final View view) {
                    final PendingClickListener pendingClickListener =
                            CommentAdapter.this.getPendingClickListener();
                    if (pendingClickListener != null) {
                        final int position = PendingCommentViewHolder.this.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            PendingCommentItem item = getPendingComment(position);
                            pendingClickListener.onPendingClick(item);
                        }
                    }
                }
            });
        }

        private void bindPendingComment(@NonNull final PendingCommentItem newPendingComment) {
            // The field starts null and the argument is never null, so the first bind always
            // updates the view; later binds update only when the items are not equal.
            if (!(pendingComment != null
                    ? pendingComment.isEqual(newPendingComment)
                    : newPendingComment == null)) {
                pendingComment = newPendingComment;
                pendingView.updateView(newPendingComment);
            }
        }

        @Override
        public void bindContent() {
            bindPendingComment(getPendingComment(getAdapterPosition()));
        }
    }

    /**
     * Each row is sized to the width captured in onCreateViewHolder, with wrap-content height.
     */
    public abstract class CommentViewHolder extends RecyclerView.ViewHolder {

        public CommentViewHolder(@NonNull final CommentTextBubbleView<?> itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Binding is delegated so each subclass fetches its own item type by adapter position.
         */
        public final void bind() {
            bindContent();
        }

        public abstract void bindContent();
    }

    public static final Companion COMPANION = new Companion();

    /**
     * Side used when an item is null or gives no position for the story.
     */
    private static final Position DEFAULT_POSITION = Position.LEFT;

    /**
     * Passed to each item's getPosition to decide which side its bubble sits on.
     */
    private final String storyUuid;

    /**
     * Posted comments occupy adapter positions from the pending count up to the total count minus
     * one.
     */
    private final List<CommentItem> comments = new ArrayList<>();

    /**
     * Pending comments occupy adapter positions 0 up to their count minus one, so their list index
     * equals their adapter position.
     */
    private final List<PendingCommentItem> pendingComments = new ArrayList<>();

    /**
     * Written on each onCreateViewHolder call and read by the base holder constructor.
     */
    private int itemWidth;

    @Nullable
    private PendingClickListener pendingClickListener;

    @Nullable
    private SubCommentListener subCommentListener;

    @Nullable
    public final PendingClickListener getPendingClickListener() {
        return pendingClickListener;
    }

    public final void setPendingClickListener(
            @Nullable final PendingClickListener pendingClickListener) {
        this.pendingClickListener = pendingClickListener;
    }

    public final void setSubCommentListener(
            @Nullable final SubCommentListener subCommentListener) {
        this.subCommentListener = subCommentListener;
    }

    @Nullable
    public final SubCommentListener getSubCommentListener() {
        return subCommentListener;
    }

    public CommentAdapter(@NonNull final String storyUUID) {
        this.storyUuid = storyUUID;
    }

    @Override
    public int getItemCount() {
        return comments.size() + pendingComments.size();
    }

    // Pending comments come first, followed by the posted comments.
    @Override
    public int getItemViewType(final int position) {
        // With 2 pending and 3 posted comments, positions 0 and 1 are pending, 2 to 4 are posted,
        // so position 3 resolves to posted comment index 1.
        final int pendingCount = getPendingCount();
        final ViewTypeHolder.ViewTypeLookup.ViewType viewType;
        if (position < pendingCount) {
            switch (resolvePosition(getPendingComment(position))) {
                case LEFT:
                    viewType = ViewTypeHolder.ViewTypeLookup.ViewType
                            .PENDING_COMMENT_BUBBLE_TEXT_LEFT;
                    break;
                case RIGHT:
                    viewType = ViewTypeHolder.ViewTypeLookup.ViewType
                            .PENDING_COMMENT_BUBBLE_TEXT_RIGHT;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else if (position < pendingCount + comments.size()) {
            switch (resolvePosition(getComment(position))) {
                case LEFT:
                    viewType = ViewTypeHolder.ViewTypeLookup.ViewType.COMMENT_BUBBLE_TEXT_LEFT;
                    break;
                case RIGHT:
                    viewType = ViewTypeHolder.ViewTypeLookup.ViewType.COMMENT_BUBBLE_TEXT_RIGHT;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            // Only a position at or past getItemCount reaches this branch.
            throw new IllegalStateException("getItemViewTypeByPosition null?".toString());
        }
        return viewType.getType();
    }

    @Override
    @NonNull
    public CommentViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                final int viewType) {
        final CommentViewHolder viewHolder;
        // Re-read for every new holder; if the parent has not been laid out yet its width is 0.
        itemWidth = parent.getWidth();
        final Context context = parent.getContext();
        final ViewTypeHolder.ViewTypeLookup.ViewType viewTypeValue =
                ViewTypeHolder.registry.findViewType(viewType);
        if (viewTypeValue != null) {
            switch (viewTypeValue) {
                case COMMENT_BUBBLE_TEXT_LEFT:
                    // Left and right bubbles differ only in their Position and the first boolean
                    // flag.
                    final CommentTextBubbleView2 commentTextBubbleView =
                            new CommentTextBubbleView2(context,
                                    null,
                                    0,
                                    Position.LEFT,
                                    false,
                                    true);
                    viewHolder = new CommentBubbleViewHolder(commentTextBubbleView);
                    break;
                case COMMENT_BUBBLE_TEXT_RIGHT:
                    final CommentTextBubbleView2 commentTextBubbleView2 =
                            new CommentTextBubbleView2(context, null, 0,
                                    Position.RIGHT, true, true);
                    viewHolder = new CommentBubbleViewHolder(commentTextBubbleView2);
                    break;
                case PENDING_COMMENT_BUBBLE_TEXT_LEFT:
                    final PendingCommentView pendingCommentView =
                            new PendingCommentView(context,
                                    null, 0, Position.LEFT, false);
                    viewHolder = new PendingCommentViewHolder(pendingCommentView);
                    break;
                case PENDING_COMMENT_BUBBLE_TEXT_RIGHT:
                    final PendingCommentView pendingCommentView2 =
                            new PendingCommentView(context,
                                    null, 0, Position.RIGHT, true);
                    viewHolder = new PendingCommentViewHolder(pendingCommentView2);
                    break;
                default:
                    throw new IllegalStateException("Impossible Happen".toString());
            }
        } else {
            // Reached only for a number findViewType does not recognise, which getItemViewType
            // never produces.
            throw new IllegalStateException("Impossible Happen".toString());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder,
                                 final int position) {
        // The position argument is not used; each holder reads getAdapterPosition itself inside
        // bindContent.
        holder.bind();
    }

    public final void removeComment(String uuid) {
        // Linear search; only the first comment with a matching UUID is removed, and an unknown
        // UUID changes nothing.
        int index = -1;
        int pos = 0;
        for (final Iterator<CommentItem> iterator = comments.iterator(); iterator.hasNext(); pos++) {
            final CommentItem item = iterator.next();
            if (Intrinsics.areEqual(item.getUuid(), uuid)) {
                index = pos;
                break;
            }
        }
        if (index > -1) {
            comments.remove(index);
            // Converts the list index to an adapter position; with 2 pending comments, list index
            // 1 is reported as position 3.
            notifyItemRemoved(index + getPendingCount());
        }
    }

    public final void appendComments(@NonNull final List<CommentItem> itemList) {
        // Taken before adding, and equal to the old total, because posted comments sit at the end
        // of the adapter.
        final int positionStart = getItemCount();
        comments.addAll(itemList);
        notifyItemRangeInserted(positionStart, itemList.size());
    }

    public final void setComments(@NonNull final List<CommentItem> itemList) {
        // Both lists are emptied and a full change is signalled before the new comments are
        // inserted, so the result has no pending items and starts at position 0.
        comments.clear();
        pendingComments.clear();
        notifyDataSetChanged();
        prependComments(itemList);
    }

    public final void prependComments(@NonNull final List<CommentItem> itemList) {
        comments.addAll(0, itemList);
        // New comments go to the head of the posted list, which starts right after the pending
        // block.
        notifyItemRangeInserted(getPendingCount(), itemList.size());
    }

    public final void updatePendingState(@NonNull final PendingCommentItem pendingCommentItem,
                                         @NonNull final PendingCommentItem.State state) {
        // The list lookup relies on equals; the new state is set on the passed object and the row
        // is redrawn only when an equal item is found.
        final int index = pendingComments.indexOf(pendingCommentItem);
        if (index >= 0) {
            pendingCommentItem.setState(state);
            notifyItemChanged(index);
        }
    }

    public final void addPendingComment(@NonNull final PendingCommentItem pendingCommentItem) {
        // Newest pending comment goes to position 0, shifting every other row down by one.
        pendingComments.add(0, pendingCommentItem);
        notifyItemInserted(0);
    }

    public final boolean removePendingComment(@NonNull final PendingCommentItem pendingCommentItem) {
        // The index is read before removal, since the row to report disappears once the item is
        // removed.
        final int index = pendingComments.indexOf(pendingCommentItem);
        final boolean removed = pendingComments.remove(pendingCommentItem);
        if ((removed) && (index >= 0)) {
            notifyItemRemoved(index);
        }
        return removed;
    }

    public final void clearPendingComments() {
        // The count is captured before clearing because the removed range must cover the old size;
        // clearing an empty list notifies a range of 0.
        final int previousCount = pendingComments.size();
        pendingComments.clear();
        notifyItemRangeRemoved(0, previousCount);
    }

    public final int getPendingCount() {
        return pendingComments.size();
    }

    public final CommentItem getComment(final int position) {
        // Expects an adapter position, not a list index; a position below the pending count yields
        // a negative index and the list throws.
        return comments.get(position - getPendingCount());
    }

    private PendingCommentItem getPendingComment(final int position) {
        return pendingComments.get(position);
    }

    @NonNull
    private Position resolvePosition(@Nullable final ICommentContract commentContract) {
        Position position;
        if (commentContract != null) {
            position = commentContract.getPosition(storyUuid);
            if (position != null) {
                return position;
            }
        }
        position = COMPANION.getDefaultPosition();
        return position;
    }

    public static final class Companion {
        private Companion() {
        }

        @NonNull
        public final Position getDefaultPosition() {
            return DEFAULT_POSITION;
        }
    }

    @Override
    public void onViewRecycled(@NonNull final CommentViewHolder holder) {
        // The long-click listener is removed when the row is recycled; bindComment installs it
        // again on the next bind.
        final View itemView = holder.itemView;
        if (itemView != null) {
            itemView.setOnLongClickListener(null);
        }
        super.onViewRecycled(holder);
    }
}
