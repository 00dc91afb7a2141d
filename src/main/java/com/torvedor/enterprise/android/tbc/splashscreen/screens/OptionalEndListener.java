/*
 * Animator listener that runs an optional Kotlin function when an animation ends. With a null
 * function it does nothing, which lets fadeInView pass null for the last fade in a chain.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.screens;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OptionalEndListener implements Animator.AnimatorListener {
    final Function0 val$onEnd;

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Function0 onEnd = this.val$onEnd;
        if (onEnd != null) {
            // The Unit result is discarded; only the call's side effect matters.
            Unit result = (Unit) onEnd.invoke();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    OptionalEndListener(Function0 onEnd) {
        this.val$onEnd = onEnd;
    }
}
