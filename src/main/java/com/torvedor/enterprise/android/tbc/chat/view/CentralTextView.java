/*
 * Text view that slides in from the left or right and reports completion through an optional
 * callback. animateIn loads a position-specific animation and marks the view as animating when it
 * starts. It also posts a delayed task that clears the flag and invokes animationCompleted once
 * the animation's duration has passed. cancelAnimation stops the animation at once, clears the
 * flag, fires the callback and then drops it. Gravity starts centred and is applied once, in the
 * constructor.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.tbcstory.app.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CentralTextView extends AutoLinkTextView2 {

    private Function1<? super CentralTextView, Unit> animationCompleted;

    private boolean animating;

    /**
     * Read only in the constructor; setMGravity stores a new value without re-applying it to the
     * text.
     */
    private int gravity = Gravity.CENTER;

    // Default-arguments constructor: bit 2 of defaultsMask selects the default for attrs.
    public CentralTextView(Context context, AttributeSet attrs, int defaultsMask,
                           DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs);
    }

    public CentralTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 4, null);
        this.setGravity(this.gravity);
    }

    @SuppressWarnings("unchecked")
    public final Function1<CentralTextView, Unit> getAnimationCompleted() {
        // The cast narrows the stored wildcard type so callers can invoke the callback with this
        // view.
        return (Function1<CentralTextView, Unit>) this.animationCompleted;
    }

    public final void setAnimationCompleted(
            Function1<? super CentralTextView, Unit> completion) {
        this.animationCompleted = completion;
    }

    private final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    public final int getMGravity() {
        return this.gravity;
    }

    public final void setMGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void animateIn(Position position) {
        int animRes = 0;
        // Only LEFT and RIGHT choose an animation; null or any other position leaves animRes at 0.
        if (position != null) {
            switch (position) {
                case LEFT:
                    animRes = R.anim.story_chat_central_text_move_in_left;
                    break;
                case RIGHT:
                    animRes = R.anim.story_chat_central_text_move_in_right;
                    break;
                default:
                    break;
            }
        }

        Animation animation = AnimationUtils.loadAnimation(this.getContext(), animRes);
        animation.setAnimationListener((Animation.AnimationListener) (new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                CentralTextView.this.setAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        }));
        // Completion is signalled after the animation's duration rather than from onAnimationEnd
        (new Handler()).postDelayed((Runnable) (new Runnable() {
            // Runs on the Looper of the thread that called animateIn, since the no-argument
            // Handler binds to it. The callback is not cleared here, so it fires again after the
            // next animateIn.
            public final void run() {
                CentralTextView.this.setAnimating(false);
                Function1<CentralTextView, Unit> completion = CentralTextView.this.getAnimationCompleted();
                if (completion != null) {
                    completion.invoke(CentralTextView.this);
                }

            }
        }), animation.getDuration());
        this.startAnimation(animation);
    }

    public final void cancelAnimation() {
        this.clearAnimation();
        this.animating = false;
        // The callback is dropped after firing. A second cancel, or a delayed task from animateIn
        // that runs later, then finds null and calls nothing.
        Function1<? super CentralTextView, Unit> completion = this.animationCompleted;
        if (completion != null) {
            completion.invoke(this);
            this.animationCompleted = null;
        }

    }

}
