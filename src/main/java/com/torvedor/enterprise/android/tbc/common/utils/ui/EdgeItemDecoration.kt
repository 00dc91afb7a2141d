package com.torvedor.enterprise.android.tbc.common.utils.ui

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import kotlin.math.max

/**
 * Create a edge item decoration.
 *
 * This decorator will automatically provide decoration to the edge of the item.
 *
 * Take vertical list, VH0, VH1, and VH2 as example,
 * start decorations will only affect left and right size, allowing to add a edge decoration at left.
 * End decorations will only affect top and bottom size, allowing to add a edge decoration at bottom.
 *
 *         +------+------+
 *        L|VH0          R
 *        E|             I
 *        F|------+      G
 *        T|VH1          H
 *         |      |      T
 *         +------+
 *        L|VH2          R
 *        E|             I
 *        F|             G
 *        T|      +      H
 *         |      |      T
 *         +------+
 *           BOTTOM
 *
 */
class EdgeItemDecoration(startInit: (DecorationGroup.() -> Unit)? = null,
                         endInit: (DecorationGroup.() -> Unit)? = null) : RecyclerView.ItemDecoration() {

    /**
     * Decorations which will be placed at the left or right side.
     */
    private val startGroup: DecorationGroup? = startInit?.let { init ->
        DecorationGroup(RecyclerView.HORIZONTAL).apply(init)
    }
    /**
     * Decorations which will be placed at the top or bottom side.
     */
    private val endGroup: DecorationGroup? = endInit?.let { init ->
        DecorationGroup(RecyclerView.VERTICAL).apply(init)
    }

    /**
     * Draw decorations.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        // Only LinearLayoutManager is handled, because the layout orientation decides where the
        // bounds are placed; any other layout manager draws nothing.
        if (parent.layoutManager !is LinearLayoutManager) {
            return
        }
        (parent.layoutManager as LinearLayoutManager).also { layout ->
            (0 until parent.childCount).forEach { childIndex ->
                val index = parent.getChildAdapterPosition(parent.getChildAt(childIndex))
                parent.findViewHolderForAdapterPosition(index)?.also { holder ->
                    holder.itemView.also { view ->
                        listOf(startGroup, endGroup).filterNotNull().forEach { group ->
                            group.decorations.filter { it.isDrawable }.forEach { decoration ->
                                if (decoration.filter?.shouldDecorate(index, view, parent, state) != false) {
                                    decoration.draw(
                                            decoration.computeDecorationBounds(layout.orientation, index, view, parent, state),
                                            canvas
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Create edge item offset for decor views.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The start group always feeds left/right and the end group always feeds top/bottom,
        // whatever the list orientation. Sizes are added onto whatever offsets super left in
        // outRect.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(parent, outRect) { safeParent, safeOutRect ->
            val index = safeParent.getChildAdapterPosition(view)
            safeOutRect.left += startGroup?.getSizeBefore(index, view, safeParent, state) ?: 0
            safeOutRect.right += startGroup?.getSizeAfter(index, view, safeParent, state) ?: 0
            safeOutRect.top += endGroup?.getSizeBefore(index, view, safeParent, state) ?: 0
            safeOutRect.bottom += endGroup?.getSizeAfter(index, view, safeParent, state) ?: 0
        }
    }

    /**
     * Computes the bounds to decorate for a single decoration.
     *
     * For instance, start decorations only affect left and right to create a vertical left decoration
     * (also affected by its predecessors). End decorations only affect top and bottom to create horizontal
     * vertical decoration, which should also be the 'outside' borders of the start decoration.
     *
     * It is important to calculate the bound of previous decorates, so that the new decoration will be
     * properly placed.
     *
     * @param orientation The orientation of the layout of the RecyclerView.
     * @param index The index of the view relative to edges.
     * @param view The view to decorate.
     * @param parent The RecyclerView.
     * @param state The State of RecyclerView
     */
    private fun Decoration.computeDecorationBounds(orientation: Int, index: Int, view: View, parent: RecyclerView, state: RecyclerView.State): Rect {
        // Membership is checked against the start group's list. Anything not found there is
        // treated as an end decoration.
        val isStartDecoration = startGroup?.decorations?.contains(this) ?: false
        var left = 0
        var top = 0
        // A start decoration contributes its size as width and an end decoration as height. The
        // other axis is filled by the layout edges below.
        var right = if (isStartDecoration) this.size else 0
        var bottom = if (!isStartDecoration) this.size else 0

        // Position shift of current decoration
        when (this.position) {
            Decoration.DecorationPosition.START -> {
                // Earlier decorations in the same group and position push this one outward. Only
                // decorations placed before it in insertion order count, and only if their filter
                // allows.
                left += startGroup?.getSizeBefore(index, view, parent, state, this) ?: 0
                top += endGroup?.getSizeBefore(index, view, parent, state, this) ?: 0
            }
            Decoration.DecorationPosition.END -> {
                left += startGroup?.getSizeAfter(index, view, parent, state, this) ?: 0
                top += endGroup?.getSizeAfter(index, view, parent, state, this) ?: 0
            }
        }

        // Margin of the client
        val lp = view.layoutParams as RecyclerView.LayoutParams
        // Bounds always begin past the view's right (horizontal) or bottom (vertical) edge plus
        // its margin. Example: a vertical list, view bottom 200, bottomMargin 4, a preceding 10px
        // END space and this 8px end decoration give top 214 and bottom 222, spanning the parent's
        // padded width.
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                left += view.right + lp.rightMargin
                top += parent.paddingTop
                right += left
                bottom += parent.height - parent.paddingBottom
            }
            RecyclerView.VERTICAL -> {
                left += parent.paddingLeft
                top += view.bottom + lp.bottomMargin
                right += parent.width - parent.paddingRight
                bottom += top
            }
        }

        return Rect(left, top, right, bottom)
    }

    /**
     * The orientation only decides whether a drawable's intrinsic width or height becomes its
     * size.
     */
    inner class DecorationGroup(private val orientation: Int) {

        val decorations = mutableListOf<Decoration>()

        /**
         * The filter keeps insertion order, which is the order sizes stack in.
         */
        private fun startDecorations() = decorations.filter {
            it.position == Decoration.DecorationPosition.START
        }

        private fun endDecorations() = decorations.filter {
            it.position == Decoration.DecorationPosition.END
        }

        /**
         * Add space to the decoration.
         */
        fun addSpace(size: Int,
                     filter: DecorationFilter? = null,
                     decorationPosition: Decoration.DecorationPosition = Decoration.defaultPosition) {
            decorations.add(
                Decoration.SpaceDecoration(size, filter, decorationPosition)
            )
        }

        /**
         * Add drawable to the decoration.
         */
        fun addDrawable(drawable: Drawable,
                        filter: DecorationFilter? = null,
                        decorationPosition: Decoration.DecorationPosition = Decoration.defaultPosition) {
            decorations.add(
                Decoration.DrawableDecoration(drawable, orientation, filter, decorationPosition)
            )
        }

        /**
         * Computes the size of the start decorations.
         * If the decoration is given, the size computed would stop to just before the given decoration.
         * Thus, add the size would be the size added before the decoration.
         */
        fun getSizeBefore(index: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?, decoration: Decoration? = null): Int {
            var size = 0
            for (item in startDecorations()) {
                // Equality is identity here, since Decoration does not override equals.
                if (item == decoration) {
                    break
                }
                // If filter return false, add nothing, else add item size.
                if (item.filter?.shouldDecorate(index, view, parent, state) != false) {
                    size += item.size
                }
            }
            return size
        }
        /**
         * Computes the size of the end decorations.
         * If the decoration is given, the size computed would stop to just before the given decoration.
         * Thus, add the size would be the size added before the decoration.
         */
        fun getSizeAfter(index: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?, decoration: Decoration? = null): Int {
            var size = 0
            for (item in endDecorations()) {
                if (item == decoration) {
                    break
                }
                // If filter return false, add nothing, else add item size.
                if (item.filter?.shouldDecorate(index, view, parent, state) != false) {
                    size += item.size
                }
            }
            return size
        }

    }

    /**
     * Base class of a single decoration.
     */
    sealed class Decoration(val filter: DecorationFilter?,
                            val position: Decoration.DecorationPosition) {
        /**
         * Indicate if the current decoration is drawable
         */
        abstract val isDrawable: Boolean
        /**
         * Indicate size of this decoration.
         */
        abstract val size: Int

        /**
         * Method to draw the decoration.
         */
        open fun draw(bounds: Rect, canvas: Canvas) {}

        /**
         * Positions to place a decoration.
         */
        enum class DecorationPosition {
            /**
             * The [start, start, start, start] position of the edge.
             *
             *         VH0
             *         --->+
             *             |
             *             |
             *         +<---
             *         VH1
             *         --->+
             *             |
             *             |
             *         +<---
             *             Bottom
             */
            START,
            /**
             * The [end, end, end, end] position of the edge.
             *
             *             Top
             *         +<---
             *         |
             *         |
             *         --->+
             *         VH0
             *         +<---
             *         |
             *         |
             *         --->+
             *         VH1
             */
            END
        }

        /**
         * Decoration that only occupies space in the bound.
         */
        class SpaceDecoration(override val size: Int,
                              filter: DecorationFilter?,
                              decorationPosition: DecorationPosition) : Decoration(filter, decorationPosition) {
            override val isDrawable: Boolean
                get() = false
        }

        /**
         * Decorator that will draw a drawable into the bound.
         */
        class DrawableDecoration(private val drawable: Drawable,
                                 private val orientation: Int,
                                 filter: DecorationFilter?,
                                 decorationPosition: DecorationPosition) : Decoration(filter, decorationPosition) {
            override val size: Int
                get() = when (orientation) {
                    // Intrinsic size is -1 for drawables without one, so it is clamped to 0. It is
                    // read on every access, so later drawable changes are reflected.
                    RecyclerView.VERTICAL -> max(drawable.intrinsicHeight, 0)
                    else -> max(drawable.intrinsicWidth, 0)
                }
            override val isDrawable: Boolean
                get() = true

            /**
             * The same Drawable instance serves every item, so its bounds are reset before each
             * draw.
             */
            override fun draw(bounds: Rect, canvas: Canvas) {
                super.draw(bounds, canvas)
                drawable.also { drawable ->
                    drawable.bounds = bounds
                    drawable.draw(canvas)
                }
            }
        }

        companion object {
            /**
             * Decorations added without an explicit position stack after the view edge.
             */
            val defaultPosition = DecorationPosition.END
        }
    }

    /**
     * Return false to give a decoration no space and no drawing for that item. The view and state
     * can be null.
     */
    interface DecorationFilter {
        fun shouldDecorate(index: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?): Boolean
    }

    companion object

}
