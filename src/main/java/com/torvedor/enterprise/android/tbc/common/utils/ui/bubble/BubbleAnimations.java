/*
 * Builds entrance animations for chat bubbles: a plain fade-in and a slide-in chosen by the
 * bubble's side.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.bubble;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.tbcstory.app.android.R;

import kotlin.NoWhenBranchMatchedException;

public final class BubbleAnimations {

    public static final BubbleAnimationsCompanion Companion = new BubbleAnimationsCompanion();

    public static final class BubbleAnimationsCompanion {
        private BubbleAnimationsCompanion() {
        }

        //----------------
        // Public Methods
        //----------------

        public final Animation createFadeIn(long duration) {
            // Alpha goes from fully transparent to fully opaque over the given duration in
            // milliseconds; interpolator and fill settings are left unchanged.
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(duration);
            return animation;
        }

        public final Animation createSlideIn(Position direction, Context context) {
            // LEFT and RIGHT each map to their own animation resource. Any other Position value
            // throws NoWhenBranchMatchedException, and a null direction throws
            // NullPointerException at the switch.
            int animationResId;
            switch(direction) {
                case LEFT:
                    animationResId = R.anim.story_chat_bubble_move_in_left;
                    break;
                case RIGHT:
                    animationResId = R.anim.story_chat_bubble_move_in_right;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            Animation animation = AnimationUtils.loadAnimation(context, animationResId);
            return animation;
        }
    }
}
