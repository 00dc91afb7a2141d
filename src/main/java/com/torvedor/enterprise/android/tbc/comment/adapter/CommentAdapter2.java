/*
 * Feeds a RecyclerView with one comment thread, laid out in a fixed order: pending comments first,
 * then the thread's sub-comments, then a view-more row when the paging model has a non-blank
 * before value, and last a row for the thread comment itself. Every row shares one side, left or
 * right, taken from the thread comment for the story UUID given at construction, and each view
 * type pairs that side with the item's author flag for the story. setComment rebuilds the whole
 * list. The add and remove methods change one part and report the exact rows by offsetting indices
 * past the rows before it. View holders read adapter state at bind time and forward clicks to
 * three optional listeners that are looked up only when a click happens.
 */
package com.torvedor.enterprise.android.tbc.comment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.base.entity.PagingModel;
import com.torvedor.enterprise.android.tbc.comment.adapter.CommentAdapter2.ViewTypes.Companion.VIEW_TYPE;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.comment.view.CommentTextBubbleView;
import com.torvedor.enterprise.android.tbc.comment.view.CommentTextBubbleView2;
import com.torvedor.enterprise.android.tbc.comment.view.PendingCommentView;
import com.torvedor.enterprise.android.tbc.comment.view.ViewMoreCommentView;
import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.PendingCommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAction;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Adapter to handle comment-wise information
 * with views to show comment bubbles with author flag
 */
public final class CommentAdapter2 extends RecyclerView.Adapter {

    public static final Companion Companion2 = new Companion(null);
    /**
     * Side used for every row until setComment finds a position on a thread comment.
     */
    private static final Position defaultPosition = Position.LEFT;
    /**
     * Sub-comments of the thread, shown directly after the pending rows, so adapter position =
     * pending count + index in this list.
     */
    private final List<CommentItem> commentList;
    /**
     * Pending rows come first, so an index in this list is also the row's adapter position. The
     * newest entry is kept at index 0.
     */
    private final List<PendingCommentItem> pendingCommentList;
    /**
     * Passed to getIsAuthor and getPosition, so that author styling and the shared side are
     * decided for this story.
     */
    private final String storyUuid;
    /**
     * A non-blank before value on this model adds the view-more row. It stays null until
     * setPagingModel is called.
     */
    private PagingModel pagingModel;
    /**
     * Handed unchanged to the view-more row when it binds. setPagingModel may set it to null.
     */
    private Integer pagingCount;
    /**
     * Looked up by the row holders at click time, so setting it after rows are bound still takes
     * effect. While it is null, sub-comment clicks are ignored.
     */
    @Nullable
    private SubCommentClickListener subCommentListener;
    /**
     * Read when the view-more row is clicked, not when it binds. While it is null, the click does
     * nothing.
     */
    @Nullable
    private ViewMoreClickListener viewMoreListener;
    /**
     * Read by pending rows at click time. While it is null, taps on pending rows are dropped.
     */
    @Nullable
    private PendingCommentClickListener pendingCommentListener;
    /**
     * Side shared by all rows. It is set only in setComment, when the thread comment yields a
     * position; otherwise it keeps its previous value.
     */
    private Position position = defaultPosition;
    /**
     * Thread comment shown in the last row. While it is null, that row is absent and getItemCount
     * leaves it out.
     */
    private CommentItem comment;
    /**
     * Width of the RecyclerView, captured in createItemViewHolder just before a holder is built.
     * BubbleViewHolder sizes its item to this value.
     */
    private int parentWidth;

    /**
     * Throws if the story UUID is null. The adapter starts with both lists empty and a paging
     * count of zero.
     */
    public CommentAdapter2(@NonNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "storyUUID");
        this.storyUuid = str;
        this.pagingCount = Integer.valueOf(0);
        this.commentList = new ArrayList();
        this.pendingCommentList = new ArrayList();
    }

    @Nullable
    public final PendingCommentClickListener getPendingCommentListener() {
        return this.pendingCommentListener;
    }

    public final void setPendingCommentListener(@Nullable PendingCommentClickListener pendingCommentClickListener) {
        this.pendingCommentListener = pendingCommentClickListener;
    }

    public final void setSubCommentListener(@Nullable SubCommentClickListener subCommentClickListener) {
        this.subCommentListener = subCommentClickListener;
    }

    @Nullable
    public final SubCommentClickListener getSubCommentListener() {
        return this.subCommentListener;
    }

    public final void setViewMoreListener(@Nullable ViewMoreClickListener viewMoreClickListener) {
        this.viewMoreListener = viewMoreClickListener;
    }

    @Nullable
    public final ViewMoreClickListener getViewMoreListener() {
        return this.viewMoreListener;
    }

    /**
     * Counts the pending rows, the sub-comments, one view-more row when hasMoreBefore holds, and
     * one row for the thread comment when it is set. For example, 2 pending, 3 sub-comments,
     * earlier pages and a comment give 2 + 3 + 1 + 1 = 7.
     */
    @Override
    public int getItemCount() {
        int size;
        int i;
        if (hasAuthorComment()) {
            size = this.commentList.size() + 1;
        } else {
            size = this.commentList.size();
        }
        if (hasMoreBefore()) {
            i = size + 1;
        } else {
            i = size;
        }
        return this.pendingCommentList.size() + i;
    }

    private final boolean hasAuthorComment() {
        return this.comment != null;
    }

    /**
     * True only when a paging model is set and its before value is neither null nor blank. A value
     * of only whitespace counts as blank, so it shows no view-more row.
     */
    private final boolean hasMoreBefore() {
        if (this.pagingModel != null) {
            CharSequence before = this.pagingModel.getBefore();
            if (!(before == null || StringsKt.isBlank(before))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole thread with two notifications: a removal of every row shown so far, then
     * an insertion counted from the new state. Pending comments are dropped too, but the paging
     * model is kept, so the view-more row comes back when it still has a before value.
     * Sub-comments are copied into commentList in their given order.
     */
    public final void setComment(@Nullable CommentItem commentItem) {
        int i;
        // The rows shown so far are reported removed, so a thread loaded again replaces them.
        int shownCount = getItemCount();
        this.commentList.clear();
        this.pendingCommentList.clear();
        this.comment = null;
        notifyItemRangeRemoved(0, shownCount);
        List arrayList = new ArrayList();
        this.comment = commentItem;
        CommentItem commentItem2 = this.comment;
        Position position;
        // The thread comment's row is counted only when the comment yields a position. That
        // position then becomes the side for every row.
        if (commentItem2 != null && (position = commentItem2.getPosition(this.storyUuid)) != null) {
            this.position = position;
            i = 1;
        } else {
            i = 0;
        }
        if (commentItem != null) {
            List subCommentList = commentItem.getSubCommentList();
            if (subCommentList != null) {
                arrayList.addAll(subCommentList);
            }
        }
        // The view-more row follows the sub-comments, so it is part of this insertion when the
        // kept paging model still has a before value.
        if (hasMoreBefore()) {
            i++;
        }
        this.commentList.addAll(0, arrayList);
        // The inserted count is the author row, the view-more row and every sub-comment, e.g. 1 +
        // 1 + 3 = 5. The old rows were removed above, so the range starts at 0.
        notifyItemRangeInserted(0, i + arrayList.size());
    }

    /**
     * Walks the row layout in order: pending rows, sub-comments, the view-more row, then the
     * thread comment. Pending and sub-comment rows are split by the shared side and by the item's
     * author flag for this story. The trailing rows are split by side only. For example, with 1
     * pending, 2 sub-comments, earlier pages and a comment, position 3 is view-more and position 4
     * is the thread comment.
     */
    @Override
    public int getItemViewType(int i) {
        VIEW_TYPE view_type;
        int pendingCount = getPendingCount();
        if (i < pendingCount) {
            switch (this.position) {
                case LEFT:
                    view_type = getPendingCommentAt(i).getIsAuthor(this.storyUuid) ? VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_LEFT : VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_LEFT;
                    break;
                case RIGHT:
                    view_type = getPendingCommentAt(i).getIsAuthor(this.storyUuid) ? VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT : VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_RIGHT;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else if (i < this.commentList.size() + pendingCount) {
            switch (this.position) {
                case LEFT:
                    view_type = getCommentAt(i).getIsAuthor(this.storyUuid) ? VIEW_TYPE.COMMENT_BUBBLE_TEXT_AUTHOR_LEFT : VIEW_TYPE.COMMENT_BUBBLE_TEXT_LEFT;
                    break;
                case RIGHT:
                    view_type = getCommentAt(i).getIsAuthor(this.storyUuid) ? VIEW_TYPE.COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT : VIEW_TYPE.COMMENT_BUBBLE_TEXT_RIGHT;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            // Adapter position of the first trailing row, right after the pending rows and the
            // sub-comments.
            int size = pendingCount + this.commentList.size();
            int i2 = 0;
            if (hasMoreBefore()) {
                if (i == size + 0) {
                    switch (this.position) {
                        case LEFT:
                            return VIEW_TYPE.VIEW_MORE_COMMENT_TEXT_LEFT.getType();
                        case RIGHT:
                            return VIEW_TYPE.VIEW_MORE_COMMENT_TEXT_RIGHT.getType();
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                // The view-more row exists here, so the thread comment's row sits one place
                // further on.
                i2 = 1;
            }
            if (hasAuthorComment()) {
                if (i == size + i2) {
                    switch (this.position) {
                        case LEFT:
                            return VIEW_TYPE.COMMENT_AUTHOR_TEXT_LEFT.getType();
                        case RIGHT:
                            return VIEW_TYPE.COMMENT_AUTHOR_TEXT_RIGHT.getType();
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                i2++;
            }
            // Reached only for a position beyond the last row, or when neither trailing row exists
            // at that position.
            throw new IllegalStateException("getItemViewTypeByPosition null?".toString());
        }
        return view_type.getType();
    }

    /**
     * Records the parent's width first, because the BubbleViewHolder constructor reads parentWidth
     * to size the item. The int type is mapped back with fromType. Sub-comment and pending holders
     * also receive the side, which decides where their padding goes.
     */
    @NonNull
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        this.parentWidth = viewGroup.getWidth();
        Context context = viewGroup.getContext();
        VIEW_TYPE viewType = ViewTypes.Companion.fromType(i);
        if (viewType != null) {
            switch (viewType) {
                case COMMENT_AUTHOR_TEXT_LEFT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new CommentViewHolder(new CommentTextBubbleView2(context, null, 0, Position.LEFT, false, false));
                case COMMENT_AUTHOR_TEXT_RIGHT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new CommentViewHolder(new CommentTextBubbleView2(context, null, 0, Position.RIGHT, true, false));
                case VIEW_MORE_COMMENT_TEXT_LEFT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new ViewMoreViewHolder(new ViewMoreCommentView(context, null, 0, Position.LEFT));
                case VIEW_MORE_COMMENT_TEXT_RIGHT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new ViewMoreViewHolder(new ViewMoreCommentView(context, null, 0, Position.RIGHT));
                case COMMENT_BUBBLE_TEXT_LEFT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new CommentBubbleViewHolder(new CommentTextBubbleView2(context, null, 0, Position.LEFT, false, false), Position.LEFT);
                case COMMENT_BUBBLE_TEXT_RIGHT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new CommentBubbleViewHolder(new CommentTextBubbleView2(context, null, 0, Position.RIGHT, false, false), Position.RIGHT);
                case COMMENT_BUBBLE_TEXT_AUTHOR_LEFT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new CommentBubbleViewHolder(new CommentTextBubbleView2(context, null, 0, Position.LEFT, true, false), Position.LEFT);
                case COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new CommentBubbleViewHolder(new CommentTextBubbleView2(context, null, 0, Position.RIGHT, true, false), Position.RIGHT);
                case PENDING_COMMENT_BUBBLE_TEXT_LEFT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new PendingCommentViewHolder(new PendingCommentView(context, null, 0, Position.LEFT, false), Position.LEFT);
                case PENDING_COMMENT_BUBBLE_TEXT_RIGHT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new PendingCommentViewHolder(new PendingCommentView(context, null, 0, Position.RIGHT, false), Position.RIGHT);
                case PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_LEFT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new PendingCommentViewHolder(new PendingCommentView(context, null, 0, Position.LEFT, true), Position.LEFT);
                case PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    return new PendingCommentViewHolder(new PendingCommentView(context, null, 0, Position.RIGHT, true), Position.RIGHT);
                default:
                    break;
            }
        }
        // Thrown for a type id that fromType does not know.
        throw new IllegalStateException("Impossible Happen".toString());
    }

    /**
     * Position i is not used. Each holder finds its data from getAdapterPosition or from adapter
     * fields when it binds.
     */
    public void bindItem(@NonNull BaseViewHolder baseViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "holder");
        baseViewHolder.bind();
    }

    /**
     * Finds the first sub-comment whose UUID equals the given one and removes only that entry. An
     * unknown UUID leaves both the list and the view untouched.
     */
    public final void removeComment(@NonNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "uuid");
        Iterator<CommentItem> it = this.commentList.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getUuid(), str)) {
                break;
            } else {
                i++;
            }
        }
        if (i > -1) {
            this.commentList.remove(i);
            // Comments are listed after the pending comments
            notifyItemRemoved(getPendingCount() + i);
        }
    }

    /**
     * Appends the item's sub-comments after the existing ones, in order, which places them just
     * before the view-more row and the thread comment's row. With 1 pending and 3 sub-comments,
     * two new entries land at positions 4 and 5. A null item or a null list sends an insertion of
     * zero rows.
     */
    public final void addSubComments(CommentItem commentItem) {
        List arrayList = new ArrayList();
        if (commentItem != null) {
            List subCommentList = commentItem.getSubCommentList();
            if (subCommentList != null) {
                arrayList.addAll(subCommentList);
            }
        }
        // Taken before addAll, this is the adapter position of the first new row.
        int pendingCount = getPendingCount() + this.commentList.size();
        this.commentList.addAll(arrayList);
        notifyItemRangeInserted(pendingCount, arrayList.size());
    }

    /**
     * Puts the new sub-comment at the top of the sub-comments, which is adapter position
     * pendingCount. A null item is ignored.
     */
    public final void addComment(CommentItem commentItem) {
        if (commentItem != null) {
            this.commentList.add(0, commentItem);
            notifyItemInserted(getPendingCount());
        }
    }

    /**
     * Passes the current hasMoreBefore as the earlier value, so notifyPagingChange always takes
     * its unchanged branch and only rebinds the trailing row at that index.
     */
    public final void refreshPagingFooter() {
        notifyPagingChange(hasMoreBefore());
    }

    /**
     * Reads hasMoreBefore before replacing the model, so notifyPagingChange can tell whether the
     * view-more row appeared, went away or only changed.
     */
    public final void setPagingModel(@Nullable Integer num, @NonNull PagingModel pagingModel) {
        Intrinsics.checkParameterIsNotNull(pagingModel, "pagingModel");
        boolean hasMoreBefore = hasMoreBefore();
        this.pagingModel = pagingModel;
        this.pagingCount = num;
        notifyPagingChange(hasMoreBefore);
    }

    /**
     * z is whether the view-more row existed before the change. Subtracting the current trailing
     * rows from getItemCount gives pending plus sub-comments, which is where that row is or was.
     * For example, with 0 pending, 3 sub-comments and a comment: with earlier pages now, 5 - 2 =
     * 3; if the row just went away, 4 - 1 = 3 as well. With no view-more row before or after,
     * index 3 is the thread comment's row, and that row is rebound.
     */
    private final void notifyPagingChange(boolean z) {
        int i = 0;
        if (hasAuthorComment()) {
            i = 1;
        }
        if (hasMoreBefore()) {
            i++;
        }
        boolean hasMoreBefore = hasMoreBefore();
        if (hasMoreBefore == z) {
            notifyItemChanged(getItemCount() - i);
        } else if (hasMoreBefore) {
            notifyItemInserted(getItemCount() - i);
        } else {
            notifyItemRemoved(getItemCount() - i);
        }
    }

    /**
     * Looks the item up by equals in the pending list. Only when it is found is the state set on
     * the passed object and its row rebound, using the pending index as the adapter position.
     */
    public final void updatePendingState(@NonNull PendingCommentItem pendingCommentItem, @NonNull PendingCommentItem.State state) {
        Intrinsics.checkParameterIsNotNull(pendingCommentItem, "pendingCommentItem");
        Intrinsics.checkParameterIsNotNull(state, "state");
        int indexOf = this.pendingCommentList.indexOf(pendingCommentItem);
        if (indexOf >= 0) {
            pendingCommentItem.setState(state);
            notifyItemChanged(indexOf);
        }
    }

    /**
     * The newest pending comment goes to adapter position 0, which moves every other row down by
     * one.
     */
    public final void addPendingComment(@NonNull PendingCommentItem pendingCommentItem) {
        Intrinsics.checkParameterIsNotNull(pendingCommentItem, "pendingCommentItem");
        this.pendingCommentList.add(0, pendingCommentItem);
        notifyItemInserted(0);
    }

    /**
     * The index is read before removing, so the removed row can still be reported. When the item
     * is not in the list, it returns false and sends no notification.
     */
    public final boolean removePendingComment(@NonNull PendingCommentItem pendingCommentItem) {
        Intrinsics.checkParameterIsNotNull(pendingCommentItem, "pendingCommentItem");
        int indexOf = this.pendingCommentList.indexOf(pendingCommentItem);
        boolean remove = this.pendingCommentList.remove(pendingCommentItem);
        if (remove && indexOf >= 0) {
            notifyItemRemoved(indexOf);
        }
        return remove;
    }

    /**
     * Pending rows fill positions 0 to size - 1, so one range removal covers them all. With no
     * pending rows, the range is empty.
     */
    public final void clearPendingComments() {
        int size = this.pendingCommentList.size();
        this.pendingCommentList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public final int getPendingCount() {
        return this.pendingCommentList.size();
    }

    /**
     * Turns an adapter position into a sub-comment index by subtracting the pending rows; for
     * example, position 4 with 2 pending gives index 2. It is valid only for positions that
     * getItemViewType treats as sub-comments.
     */
    public final CommentItem getCommentAt(int i) {
        return this.commentList.get(i - getPendingCount());
    }

    /**
     * Adapter position and pending index are the same, so no offset is applied.
     */
    private final PendingCommentItem getPendingCommentAt(int i) {
        return (PendingCommentItem) this.pendingCommentList.get(i);
    }

    /**
     * Clears the long-click listener that bindComment set, then hands the holder to the base
     * adapter.
     */
    public void recycleViewHolder(@NonNull BaseViewHolder baseViewHolder) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "holder");
        if (baseViewHolder.itemView != null) {
            baseViewHolder.itemView.setOnLongClickListener(null);
        }
        super.onViewRecycled(baseViewHolder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Every holder this adapter creates extends BaseViewHolder, so this cast holds.
        recycleViewHolder((BaseViewHolder) viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * These static readers let the inner holder classes reach this private state. Each returns the
     * field's value at the moment of the call.
     */
    public static final int getParentWidth$p(CommentAdapter2 commentAdapter2) {
        return commentAdapter2.parentWidth;
    }

    public static final PendingCommentItem getPendingComment$p(CommentAdapter2 commentAdapter2, int i) {
        return commentAdapter2.getPendingCommentAt(i);
    }

    public static final Integer getPagingCount$p(CommentAdapter2 commentAdapter2) {
        return commentAdapter2.pagingCount;
    }

    public static final PagingModel getPagingModel$p(CommentAdapter2 commentAdapter2) {
        return commentAdapter2.pagingModel;
    }

    /**
     * Row for one sub-comment. Its padding sits on the side given to the constructor, and a report
     * entry is offered in the context menu only for comments that canReport allows.
     */
    public final class CommentBubbleViewHolder extends BubbleViewHolder implements View.OnCreateContextMenuListener {
        private final CommentTextBubbleView2 commentView;
        private CommentItem boundComment;
        private final Position position;

        public CommentBubbleViewHolder(@NonNull CommentTextBubbleView2 commentTextBubbleView2, @NonNull Position position) {
            super((CommentTextBubbleView<?>) commentTextBubbleView2);
            Intrinsics.checkParameterIsNotNull(commentTextBubbleView2, "thisItemView");
            Intrinsics.checkParameterIsNotNull(position, "position");
            this.commentView = commentTextBubbleView2;
            this.position = position;
            // General 25dp padding goes on the left edge for LEFT rows and on the right edge for
            // RIGHT rows. Any other position leaves the padding unchanged.
            switch (this.position) {
                case LEFT:
                    this.commentView.setPadding(this.commentView.getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_25dp), 0, 0, 0);
                    return;
                case RIGHT:
                    this.commentView.setPadding(0, 0, this.commentView.getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_25dp), 0);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void bindContent() {
            // The row's comment is found from the holder's current adapter position. The
            // sub-comment listener reports boundComment, the comment last pushed to the view, and
            // looks up the adapter's listener only when the click happens.
            bindComment(CommentAdapter2.this.getCommentAt(getAdapterPosition()));
            this.commentView.setOnSubCommentClickListener(new CommentTextBubbleView2.OnSubCommentClickListener() {
                @Override
                public void onSubCommentClick(SubCommentAction subCommentAction) {
                    Intrinsics.checkParameterIsNotNull(subCommentAction, "subCommentAction");
                    SubCommentClickListener listener = CommentAdapter2.this.getSubCommentListener();
                    if (listener != null) {
                        listener.onSubCommentClick(boundComment, subCommentAction);
                    }
                }
            });
        }

        /**
         * Pushes data to the view only when the comment differs from the bound one by isEqual;
         * with nothing bound yet, only a non-null comment is pushed. The context menu is attached
         * only when reporting is allowed and detached in every other case, because a reused holder
         * may still carry it from an earlier row.
         */
        private final void bindComment(CommentItem commentItem) {
            Boolean isSame = this.boundComment != null ? Boolean.valueOf(this.boundComment.isEqual(commentItem)) : null;
            if (!(isSame == null ? commentItem == null : isSame)) {
                this.boundComment = commentItem;
                this.commentView.updateView(commentItem);
            }
            if (commentItem != null) {
                Context context = this.itemView.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
                if (canReport(context, commentItem)) {
                    this.commentView.setOnCreateContextMenuListener(this);
                } else {
                    this.commentView.setOnCreateContextMenuListener(null);
                }
            } else {
                this.commentView.setOnCreateContextMenuListener(null);
            }
            // A long-click listener that returns false makes the view long-clickable without
            // consuming the press, so Android goes on to show the context menu registered above.
            this.commentView.setOnLongClickListener(view -> false);
        }

        private final boolean canReport(Context context, CommentItem commentItem) {
            // A comment with the AUTHOR association is never reportable. For every other comment,
            // the stored app preference decides.
            return Intrinsics.areEqual(commentItem.getAssociationType(), CommentItem.AssociationType.AUTHOR) ? false : AppPreferences.instance.getCanReportComment(context);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            if (contextMenu != null) {
                // The group id of the menu entry is the row's adapter position, so whoever handles
                // the selection can tell which comment was chosen.
                contextMenu.add(getAdapterPosition(), 0, 0, R.string.comment_report_btn_title);
            }
        }
    }

    /**
     * Row for the thread comment itself. Binding and reporting follow the sub-comment rows, but
     * this row has no side padding and reads its data from the adapter's comment field.
     */
    public final class CommentViewHolder extends BubbleViewHolder implements View.OnCreateContextMenuListener {
        private final CommentTextBubbleView2 commentView;
        private CommentItem boundComment;

        public CommentViewHolder(@NonNull CommentTextBubbleView2 commentTextBubbleView2) {
            super((CommentTextBubbleView<?>) commentTextBubbleView2);
            Intrinsics.checkParameterIsNotNull(commentTextBubbleView2, "thisItemView");
            this.commentView = commentTextBubbleView2;
        }

        private final void bindComment(CommentItem commentItem) {
            Boolean isSame = this.boundComment != null ? Boolean.valueOf(this.boundComment.isEqual(commentItem)) : null;
            if (!(isSame == null ? commentItem == null : isSame)) {
                this.boundComment = commentItem;
                this.commentView.updateView(commentItem);
            }
            if (commentItem != null) {
                Context context = this.itemView.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
                if (canReport(context, commentItem)) {
                    this.commentView.setOnCreateContextMenuListener(this);
                } else {
                    this.commentView.setOnCreateContextMenuListener(null);
                }
            } else {
                this.commentView.setOnCreateContextMenuListener(null);
            }
            // Same long-click arrangement as the sub-comment rows, so a long press opens the
            // report menu when one is attached.
            this.commentView.setOnLongClickListener(view -> false);
        }

        private final boolean canReport(Context context, CommentItem commentItem) {
            return Intrinsics.areEqual(commentItem.getAssociationType(), CommentItem.AssociationType.AUTHOR) ? false : AppPreferences.instance.getCanReportComment(context);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            if (contextMenu != null) {
                contextMenu.add(getAdapterPosition(), 0, 0, R.string.comment_report_btn_title);
            }
        }

        @Override
        public void bindContent() {
            // The author row shows the adapter's current comment at bind time, so a later
            // setComment reaches reused holders too.
            bindComment(CommentAdapter2.this.comment);
            this.commentView.setOnSubCommentClickListener(new CommentTextBubbleView2.OnSubCommentClickListener() {
                @Override
                public void onSubCommentClick(SubCommentAction subCommentAction) {
                    Intrinsics.checkParameterIsNotNull(subCommentAction, "subCommentAction");
                    SubCommentClickListener listener = CommentAdapter2.this.getSubCommentListener();
                    if (listener != null) {
                        listener.onSubCommentClick(boundComment, subCommentAction);
                    }
                }
            });
        }
    }

    /**
     * Row for one pending comment, padded like the sub-comment rows. Its click listener is set
     * once in the constructor and finds the row from the adapter position when the click happens.
     */
    public final class PendingCommentViewHolder extends BubbleViewHolder {
        private final PendingCommentView pendingCommentView;
        private final Position position;
        private PendingCommentItem boundPendingComment;

        public PendingCommentViewHolder(@NonNull PendingCommentView pendingCommentView, @NonNull Position position) {
            super((CommentTextBubbleView<?>) pendingCommentView);
            Intrinsics.checkParameterIsNotNull(pendingCommentView, "thisItemView");
            Intrinsics.checkParameterIsNotNull(position, "position");
            this.pendingCommentView = pendingCommentView;
            this.position = position;
            switch (this.position) {
                case LEFT:
                    this.pendingCommentView.setPadding(this.pendingCommentView.getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_25dp), 0, 0, 0);
                    break;
                case RIGHT:
                    this.pendingCommentView.setPadding(0, 0, this.pendingCommentView.getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_25dp), 0);
                    break;
                default:
                    break;
            }
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PendingCommentClickListener listener = CommentAdapter2.this.getPendingCommentListener();
                    final int position = PendingCommentViewHolder.this.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or is
                    // not yet laid out, and such clicks are dropped.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onPendingCommentClick(CommentAdapter2.getPendingComment$p(CommentAdapter2.this, position));
                    }
                }
            });
        }

        @Override
        public void bindContent() {
            // Adapter position equals the pending index, so the item is read straight from the
            // pending list.
            bindPendingComment(CommentAdapter2.this.getPendingCommentAt(getAdapterPosition()));
        }

        private final void bindPendingComment(PendingCommentItem pendingCommentItem) {
            Boolean valueOf;
            if (this.boundPendingComment != null) {
                valueOf = Boolean.valueOf(this.boundPendingComment.isEqual(pendingCommentItem));
            } else {
                valueOf = null;
            }
            // The early return is taken only when valueOf and the item are both null, meaning
            // nothing is bound and nothing is to be bound. In every other case the view is
            // refreshed, which also redraws a state change that updatePendingState made on the
            // same object.
            if (!(!Intrinsics.areEqual(valueOf, pendingCommentItem))) {
                return;
            }
            this.boundPendingComment = pendingCommentItem;
            this.pendingCommentView.updateView(pendingCommentItem);
        }
    }

    /**
     * Base for bubble rows. Each item gets parentWidth as its width, as measured when the holder
     * was created, and a height of -2, which is wrap content in the RecyclerView layout params.
     */
    public abstract class BubbleViewHolder extends BaseViewHolder {
        public BubbleViewHolder(@NonNull CommentTextBubbleView<?> commentTextBubbleView) {
            super(commentTextBubbleView);
            Intrinsics.checkParameterIsNotNull(commentTextBubbleView, "itemView");
            commentTextBubbleView.setLayoutParams(new RecyclerView.LayoutParams(CommentAdapter2.getParentWidth$p(CommentAdapter2.this), -2));
        }
    }

    /**
     * Row shown when comments exist before the loaded ones. Binding pushes the paging count and
     * model as they are at that moment, and clicks go to the view-more listener looked up when the
     * click happens.
     */
    public final class ViewMoreViewHolder extends BaseViewHolder {
        private final ViewMoreCommentView viewMoreView;

        public ViewMoreViewHolder(@NonNull ViewMoreCommentView viewMoreCommentView) {
            super(viewMoreCommentView);
            Intrinsics.checkParameterIsNotNull(viewMoreCommentView, "view");
            this.viewMoreView = viewMoreCommentView;
        }

        @Override
        public void bindContent() {
            this.viewMoreView.setPagingData(CommentAdapter2.getPagingCount$p(CommentAdapter2.this), CommentAdapter2.getPagingModel$p(CommentAdapter2.this));
            this.viewMoreView.setViewMoreOnClickListener(new ViewMoreCommentView.OnViewMoreClickListener() {
                @Override
                public void onViewMoreClick() {
                    ViewMoreClickListener listener = CommentAdapter2.this.getViewMoreListener();
                    if (listener != null) {
                        listener.onViewMoreClick();
                    }
                }
            });
        }
    }

    /**
     * Common base for every row. bind is the single entry point from the adapter, and each
     * subclass supplies bindContent.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
        }

        public final void bind() {
            bindContent();
        }

        public abstract void bindContent();
    }

    public interface PendingCommentClickListener {
        /**
         * Receives the pending item of the tapped row.
         */
        void onPendingCommentClick(PendingCommentItem pendingCommentItem);
    }

    public interface SubCommentClickListener {
        /**
         * Receives the comment bound to the row and the action chosen in its sub-comment view.
         */
        void onSubCommentClick(CommentItem commentItem, SubCommentAction subCommentAction);
    }

    public interface ViewMoreClickListener {
        void onViewMoreClick();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Groups the row type ids given to RecyclerView with the reverse lookup from id to enum.
     */
    public static final class ViewTypes {
        public static final Companion Companion = new Companion(null);

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            /**
             * Maps an id back to its enum by comparing it with each constant in turn. An id
             * outside 1 to 12 returns null, which createItemViewHolder turns into an exception.
             */
            @Nullable
            public final VIEW_TYPE fromType(int i) {
                return i == VIEW_TYPE.COMMENT_AUTHOR_TEXT_LEFT.getType() ? VIEW_TYPE.COMMENT_AUTHOR_TEXT_LEFT : i == VIEW_TYPE.COMMENT_AUTHOR_TEXT_RIGHT.getType() ? VIEW_TYPE.COMMENT_AUTHOR_TEXT_RIGHT : i == VIEW_TYPE.VIEW_MORE_COMMENT_TEXT_LEFT.getType() ? VIEW_TYPE.VIEW_MORE_COMMENT_TEXT_LEFT : i == VIEW_TYPE.VIEW_MORE_COMMENT_TEXT_RIGHT.getType() ? VIEW_TYPE.VIEW_MORE_COMMENT_TEXT_RIGHT : i == VIEW_TYPE.COMMENT_BUBBLE_TEXT_LEFT.getType() ? VIEW_TYPE.COMMENT_BUBBLE_TEXT_LEFT : i == VIEW_TYPE.COMMENT_BUBBLE_TEXT_RIGHT.getType() ? VIEW_TYPE.COMMENT_BUBBLE_TEXT_RIGHT : i == VIEW_TYPE.COMMENT_BUBBLE_TEXT_AUTHOR_LEFT.getType() ? VIEW_TYPE.COMMENT_BUBBLE_TEXT_AUTHOR_LEFT : i == VIEW_TYPE.COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT.getType() ? VIEW_TYPE.COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT : i == VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_LEFT.getType() ? VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_LEFT : i == VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_RIGHT.getType() ? VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_RIGHT : i == VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_LEFT.getType() ? VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_LEFT : i == VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT.getType() ? VIEW_TYPE.PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT : null;
            }

            /**
             * Each constant's id must stay unique, because RecyclerView keys recycled holders by
             * it and fromType returns the first constant that matches.
             */
            public enum VIEW_TYPE {
                COMMENT_AUTHOR_TEXT_LEFT(1),
                COMMENT_AUTHOR_TEXT_RIGHT(2),
                VIEW_MORE_COMMENT_TEXT_LEFT(3),
                VIEW_MORE_COMMENT_TEXT_RIGHT(4),
                COMMENT_BUBBLE_TEXT_LEFT(5),
                COMMENT_BUBBLE_TEXT_RIGHT(6),
                COMMENT_BUBBLE_TEXT_AUTHOR_LEFT(7),
                COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT(8),
                PENDING_COMMENT_BUBBLE_TEXT_LEFT(9),
                PENDING_COMMENT_BUBBLE_TEXT_RIGHT(10),
                PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_LEFT(11),
                PENDING_COMMENT_BUBBLE_TEXT_AUTHOR_RIGHT(12);

                private final int type;

                VIEW_TYPE(int type) {
                    this.type = type;
                }

                public final int getType() {
                    return type;
                }
            }
        }
    }
}
