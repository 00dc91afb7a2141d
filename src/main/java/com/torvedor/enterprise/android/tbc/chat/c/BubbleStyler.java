/*
 * Styles a chat bubble for one side of the conversation. The position picks the gravity of the
 * cell and its container, and a left or right bubble drawable. The color string tints that
 * drawable, and the tinted drawable and equal padding on all sides are set on the bubble
 * container. All the work happens in one call on the shared Companion instance, which holds no
 * state; only the tint mode is kept in a static field.
 */
package com.torvedor.enterprise.android.tbc.chat.c;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.tbcstory.app.android.R;

import kotlin.NoWhenBranchMatchedException;

/**
 * The util for making bubble styled.
 */
public final class BubbleStyler {
    public static final BubbleStylerCompanion Companion = new BubbleStylerCompanion();

    /**
     * MULTIPLY multiplies each drawable pixel by the tint, so white areas take the tint exactly
     * and darker or transparent areas stay dark or transparent; for example a white pixel tinted
     * with #FF0000 becomes red.
     */
    private static final PorterDuff.Mode MODE = PorterDuff.Mode.MULTIPLY;

    public static final class BubbleStylerCompanion {
        private BubbleStylerCompanion() {
        }

        /**
         * Make the bubble to change to styled pattern.
         */
        public final void applyBubbleStyle(Position position,
                                           RelativeLayout cell,
                                           LinearLayout llContainer,
                                           LinearLayout llBubbleContainer,
                                           String color,
                                           Context context) {

            int drawableId;
            // Switching on a null position throws NullPointerException, and any constant other
            // than RIGHT or LEFT reaches the default branch and throws.
            switch (position) {
                case RIGHT:
                    cell.setGravity(Gravity.RIGHT);
                    llContainer.setGravity(Gravity.RIGHT);
                    drawableId = R.drawable.reading_icon_bubble_right;
                    break;
                case LEFT:
                    cell.setGravity(Gravity.LEFT);
                    llContainer.setGravity(Gravity.LEFT);
                    drawableId = R.drawable.reading_icon_bubble_left;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            int defaultColor = ContextCompat.getColor(context, R.color.defaultBubbleColor);

            int colorInt;
            // Any parse failure, such as an unrecognised color name, falls back to
            // defaultBubbleColor and is logged instead of propagating, so a bad color string does
            // not stop the bubble from being styled.
            try {
                colorInt = Color.parseColor(color);
            } catch (Exception e) {
                colorInt = defaultColor;
                Logger.Companion.create(getClass().getSimpleName()).error("e: " + e);
            }

            Drawable background = ContextCompat.getDrawable(context, drawableId);

            // getDrawable can return null; then no tint is applied and the null is still passed to
            // setBackground, which clears the container's background.
            if (background != null) {
                background.setColorFilter(colorInt, MODE);
            }

            llBubbleContainer.setBackground(background);
            llBubbleContainer.setPadding(
                    context.getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp),
                    context.getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp),
                    context.getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp),
                    context.getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp));
        }
    }
}
