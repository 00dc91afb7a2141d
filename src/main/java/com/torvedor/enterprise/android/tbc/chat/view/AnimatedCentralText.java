/*
 * Shows one styled Text in the centre cell, then replaces it with a second Text after a fixed
 * delay and reports completion through an optional callback. ensureContent builds a centred,
 * shadowed TBCTextView and appends it to the base cell's content container. startAnimation draws
 * the "from" text at once and posts mRunnable on mHandler, and the runnable later draws the "to"
 * text and invokes animationCompleted with this view. Both texts must be set before
 * startAnimation. ensureContent must run first for anything to be drawn, because showText skips
 * drawing while tvContent is null.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper;
import com.torvedor.enterprise.android.tbc.models.chat.Text;
import com.tbcstory.app.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnimatedCentralText extends CentralTextCell {
    public static final Companion Companion = new Companion();
    public LinearLayout llCentralTextContentContainer;
    private TextView tvContent;
    /**
     * Drawn immediately by startAnimation. Callers replace it through setMAnimatedFromText before
     * starting.
     */
    private Text mAnimatedFromText = new Text("", null, null, null, null, 30, null);
    /**
     * Drawn by mRunnable once the delay has elapsed, so it can still be replaced after
     * startAnimation as long as the delay has not yet passed.
     */
    private Text mAnimatedToText = new Text("", null, null, null, null, 30, null);
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the view, normally the main thread. The delayed runnable and the completion callback run on
     * that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * Optional. It stays null unless set, in which case the runnable only switches the text.
     */
    private Function1<? super AnimatedCentralText, Unit> animationCompleted;

    public static final class Companion {
        private Companion() {
        }
    }

    public final TextView getTvContent() {
        return this.tvContent;
    }

    public final void setTvContent(TextView textView) {
        this.tvContent = textView;
    }

    public final LinearLayout getLlCentralTextContentContainer() {
        LinearLayout linearLayout = this.llCentralTextContentContainer;
        return linearLayout;
    }

    public final void setLlCentralTextContentContainer(LinearLayout linearLayout) {
        this.llCentralTextContentContainer = linearLayout;
    }

    public final Text getMAnimatedFromText() {
        return this.mAnimatedFromText;
    }

    public final void setMAnimatedFromText(Text text) {
        this.mAnimatedFromText = text;
    }

    public final Text getMAnimatedToText() {
        return this.mAnimatedToText;
    }

    public final void setMAnimatedToText(Text text) {
        this.mAnimatedToText = text;
    }

    public final Handler getMHandler() {
        return this.mHandler;
    }

    public final void setMHandler(Handler handler) {
        this.mHandler = handler;
    }

    public final Runnable getMRunnable() {
        return this.mRunnable;
    }

    public final void setMRunnable(Runnable runnable) {
        this.mRunnable = runnable;
    }

    @SuppressWarnings("unchecked")
    public final Function1<AnimatedCentralText, Unit> getAnimationCompleted() {
        // The cast turns the ? super wildcard stored by the setter into the exact type, so the
        // runnable can pass this view to invoke.
        return (Function1<AnimatedCentralText, Unit>) this.animationCompleted;
    }

    public final void setAnimationCompleted(Function1<? super AnimatedCentralText, Unit> animationCompleted) {
        this.animationCompleted = animationCompleted;
    }

    // Default-argument constructor: mask bits 2 and 4 select the default attributeSet and defStyleAttr
    public AnimatedCentralText(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // With mask 6 both defaults apply and the call becomes (context, null, 0). With mask 0 the
        // given attributeSet and defStyleAttr are kept.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AnimatedCentralText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Switches to the target text and notifies the completion callback
        this.mRunnable = new Runnable() {
            @Override
            public final void run() {
                // Runs after the 2000 ms delay. The callback still fires when tvContent is null
                // and showText draws nothing.
                showText(getMAnimatedToText());
                Function1<AnimatedCentralText, Unit> animationCompleted = getAnimationCompleted();
                if (animationCompleted != null) {
                    animationCompleted.invoke(AnimatedCentralText.this);
                }
            }
        };
    }

    @Override
    public void ensureContent() {
        View findViewById = findViewById(R.id.llCentralTextContentContainer);
        // Keeps the container found in the base cell's layout. The text view below is added to
        // getLlCentralTextContent(), not to this container.
        this.llCentralTextContentContainer = (LinearLayout) findViewById;
        TBCTextView tBCTextView = new TBCTextView(getContext());
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the view fills the width and wraps its
        // height.
        tBCTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // 17 is Gravity.CENTER, the CENTER_VERTICAL 16 combined with CENTER_HORIZONTAL 1.
        tBCTextView.setGravity(17);
        // getDimensionPixelOffset already converts to pixels, so the size is passed as
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        tBCTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tBCTextView.getContext().getResources().getDimensionPixelOffset(R.dimen.text_font_size_22));
        tBCTextView.setWithShadow(true);
        this.tvContent = tBCTextView;
        TextView textView = this.tvContent;
        // addView throws if the child already has a parent. A view created just above has none, so
        // each call appends another text view.
        if (textView != null && textView.getParent() == null) {
            getLlCentralTextContent().addView(this.tvContent);
        }
    }

    public final void startAnimation() {
        showText(this.mAnimatedFromText);
        // Nothing removes an earlier post, so calling this twice within 2000 ms runs the runnable
        // twice and fires the callback twice.
        this.mHandler.postDelayed(this.mRunnable, 2000);
    }

    private final void showText(Text text) {
        TextView textView = this.tvContent;
        // Before ensureContent has run, tvContent is null and the text is silently not drawn.
        if (textView != null) {
            Context context = getContext();
            TextViewHelper.setStyledText(textView, text, context, true);
        }
    }
}
