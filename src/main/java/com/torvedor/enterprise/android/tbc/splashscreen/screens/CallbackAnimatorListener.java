/*
 * Turns a Kotlin no-argument function into an animator listener that calls it when an animation
 * ends normally. It ignores start, repeat and cancel.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.screens;

import android.animation.Animator;

import kotlin.jvm.functions.Function0;

public final class CallbackAnimatorListener implements Animator.AnimatorListener {
    final Function0 val$onEnd;

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // There is no null check here, so onEnd must be non-null or ending the animation throws
        // NullPointerException.
        this.val$onEnd.invoke();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    CallbackAnimatorListener(Function0 onEnd) {
        this.val$onEnd = onEnd;
    }
}
