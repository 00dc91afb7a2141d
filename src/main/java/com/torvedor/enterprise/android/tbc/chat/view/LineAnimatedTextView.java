/*
 * Builds one hidden, centred text view per line of a Text and reveals them in order through a
 * Handler of the creating thread, each fading in over LINE_INTERVAL. setContent rebuilds the lines
 * and stops any running reveal. startLineAnimation restarts the reveal from the first line, and
 * showAllLinesImmediately skips to the end. Both paths end in finish, which clears the animating
 * flag and runs the completion callback. The shadow, link colour and link listener setters apply
 * to existing lines and are kept for lines made by later setContent calls.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper;
import com.torvedor.enterprise.android.tbc.models.chat.Text;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Central text shown line by line: each line of the content is its own text view, and
 * startLineAnimation fades them in one after another.
 */
public final class LineAnimatedTextView extends LinearLayout {
    /**
     * Time between two lines in milliseconds.
     */
    private static final long LINE_INTERVAL = 600L;

    private final List<AutoLinkTextView2> lines = new ArrayList<>();
    private final Handler handler = new Handler();
    private Function1<? super LineAnimatedTextView, Unit> animationCompleted;
    private AutoLinkTextView2.AutoLinkListener allTextViewAutoLinkListener;
    private boolean withShadow;
    private String urlColor;
    /**
     * True from startLineAnimation until finish; it decides whether showAllLinesImmediately calls
     * the completion callback.
     */
    private boolean animating;
    /**
     * Index of the next line to reveal; it equals lines.size() once all lines are shown.
     */
    private int shownLines;

    public LineAnimatedTextView(Context context) {
        this(context, null);
    }

    public LineAnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    private final Runnable nextLine = new Runnable() {
        @Override
        public void run() {
            // Each run shows one line and reposts itself; the run after the last line calls
            // finish. With three lines, they appear at 0, 600 and 1200 ms, and the callback fires
            // at 1800 ms.
            if (shownLines < lines.size()) {
                View line = lines.get(shownLines++);
                line.setVisibility(View.VISIBLE);
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(LINE_INTERVAL);
                line.startAnimation(fade);
                handler.postDelayed(this, LINE_INTERVAL);
            } else {
                finish();
            }
        }
    };

    public final boolean isAnimating() {
        return this.animating;
    }

    public final Function1<? super LineAnimatedTextView, Unit> getAnimationCompleted() {
        return this.animationCompleted;
    }

    public final void setAnimationCompleted(Function1<? super LineAnimatedTextView, Unit> completion) {
        this.animationCompleted = completion;
    }

    public final AutoLinkTextView2.AutoLinkListener getAllTextViewAutoLinkListener() {
        return this.allTextViewAutoLinkListener;
    }

    /**
     * Every line reports its taps to this one listener.
     */
    public final void setAllTextViewAutoLinkListener(AutoLinkTextView2.AutoLinkListener listener) {
        this.allTextViewAutoLinkListener = listener;
        for (AutoLinkTextView2 line : lines) {
            line.setAutoLinkListener(listener);
        }
    }

    public final void setUrlColor(String color) {
        this.urlColor = color;
        for (AutoLinkTextView2 line : lines) {
            line.setUrlColor(color);
        }
    }

    public final void setWithShadow(boolean withShadow) {
        this.withShadow = withShadow;
        for (AutoLinkTextView2 line : lines) {
            line.setWithShadow(withShadow);
        }
    }

    /**
     * Splits the content at its line breaks; the lines stay hidden until startLineAnimation or
     * showAllLinesImmediately.
     */
    public final void setContent(Text content) {
        // Stops a pending reveal first, so it never indexes into the rebuilt list.
        handler.removeCallbacks(nextLine);
        animating = false;
        removeAllViews();
        lines.clear();
        String value = content == null || content.getValue() == null ? "" : content.getValue();
        // split drops trailing empty parts: "a\n\nb" gives three lines with a blank middle one,
        // "a\n" gives one line, and an empty or null value still gives one empty line.
        for (String part : value.split("\n")) {
            AutoLinkTextView2 line = new AutoLinkTextView2(getContext(), null, 0, 6, null);
            line.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // 17 is Gravity.CENTER, as for the other central texts.
            line.setGravity(17);
            Text lineText = content == null ? new Text(part, null, null, null, null, 30, null)
                    : new Text(part, content.getFontSize(), content.getTextColor(), content.getStyle(), null);
            TextViewHelper.setStyledText(line, lineText, getContext(), false);
            line.setWithShadow(withShadow);
            if (urlColor != null) {
                line.setUrlColor(urlColor);
            }
            line.setAutoLinkListener(allTextViewAutoLinkListener);
            // INVISIBLE rather than GONE keeps each line's space, so revealing lines does not
            // shift the text.
            line.setVisibility(View.INVISIBLE);
            lines.add(line);
            addView(line);
        }
        shownLines = 0;
    }

    public final void startLineAnimation() {
        handler.removeCallbacks(nextLine);
        animating = true;
        shownLines = 0;
        for (AutoLinkTextView2 line : lines) {
            line.setVisibility(View.INVISIBLE);
        }
        // Posted, not run here, so the first line shows on a later pass of the message loop.
        handler.post(nextLine);
    }

    public final void showAllLinesImmediately() {
        handler.removeCallbacks(nextLine);
        for (AutoLinkTextView2 line : lines) {
            line.clearAnimation();
            line.setVisibility(View.VISIBLE);
        }
        // Marks every line as shown, so the reveal state matches what is on screen.
        shownLines = lines.size();
        // Only a running reveal completes, so the callback fires once per startLineAnimation and
        // not when no reveal was running.
        if (animating) {
            finish();
        }
    }

    private void finish() {
        // Cleared before the callback, so a callback that calls startLineAnimation leaves
        // animating true.
        animating = false;
        if (animationCompleted != null) {
            animationCompleted.invoke(this);
        }
    }
}
