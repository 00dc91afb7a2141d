/*
 * Reveals text one character at a time: startTyping stores the full text, clears the view and
 * schedules typeRunnable on a Handler, which shows a growing prefix every timeInterval
 * milliseconds until the whole text is visible. finishAnimation cancels pending ticks, clears the
 * animating flag and fires the completion callback once, then drops it; showTextImmediately uses
 * it before jumping straight to the final text.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 本 TextView 会逐字吐出内容
 *
 * @property timeInterval 吐字时间间隔
 * @property animationCompleted 吐字完成后回调
 */
public final class TypeWriterTextView extends AutoLinkTextView2 {
    private long timeInterval = 100L;
    private Function1<? super TypeWriterTextView, Unit> animationCompleted = null;
    private CharSequence fullText = "";
    private int charIndex = 0;
    private boolean animating = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so ticks
     * and the completion callback run on that thread.
     */
    private final Handler handler = new Handler();

    public TypeWriterTextView(Context context, AttributeSet attrs) {
            super(context, attrs, 0, 4, null);
        }

    public TypeWriterTextView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
            this(context, (mask & 2) != 0 ? null : attrs);
        }

    private Runnable typeRunnable = (Runnable) (new Runnable() {
            /**
             * 主要的吐字逻辑，每次吐一个字并完成更新动画
             */
            @Override
            public final void run() {
                    TypeWriterTextView view = TypeWriterTextView.this;
                    final CharSequence text = fullText;
                    final int index = charIndex;
                    charIndex = index + 1;
                    // Shows the first index characters; for "ab" three ticks show "", "a" and
                    // "ab", and on the third charIndex becomes 3, exceeding the length, so the run
                    // finishes there; at 100 ms the whole text is up after 300 ms.
                    view.setText(text.subSequence(0, index));
                    if (charIndex <= text.length()) {
                        handler
                                .postDelayed(typeRunnable, view.getTimeInterval());
                } else {
                        finishAnimation();
                        // finishAnimation has just invoked and cleared the callback, so this only
                        // fires if that callback installed a new one.
                        Function1<TypeWriterTextView, Unit> callback = TypeWriterTextView.this.getAnimationCompleted();
                        if (callback != null) {
                                callback.invoke(TypeWriterTextView.this);
                        }
                }
            }
        });

    public final long getTimeInterval() {
            return this.timeInterval;
        }

    public final void setTimeInterval(long timeInterval) {
            this.timeInterval = timeInterval;
    }

    public final Function1<TypeWriterTextView, Unit> getAnimationCompleted() {
            return (Function1<TypeWriterTextView, Unit>) this.animationCompleted;
        }

    public final void setAnimationCompleted(Function1<? super TypeWriterTextView, Unit> animationCompleted) {
            this.animationCompleted = animationCompleted;
    }

    private final void setAnimating(boolean animating) {
            this.animating = animating;
    }

    public final boolean isAnimating() {
            return this.animating;
        }

    /** Set content with animation */
    public final void startTyping(CharSequence text) {
            // Dropping a pending tick keeps a restart from running two reveal loops at once; an
            // existing completion callback is kept and fires when the new run ends.
            handler.removeCallbacks(typeRunnable);
            this.fullText = text;
            this.charIndex = 0;
            setText((CharSequence)"");
            animating = true;
            handler.postDelayed(typeRunnable, timeInterval);
        }

    /** 中止吐字并触发回调 */
    public final void finishAnimation() {
            handler.removeCallbacks(typeRunnable);
            animating = false;
            Function1<? super TypeWriterTextView, Unit> callback = animationCompleted;
            if (callback != null) {
                    callback.invoke(this);
                    animationCompleted = null;
            }
        }

    /** 立即显示文字，不使用动画 */
    public final void showTextImmediately(CharSequence text) {
            finishAnimation();
            setText(text);
            this.fullText = text;
        }
}
