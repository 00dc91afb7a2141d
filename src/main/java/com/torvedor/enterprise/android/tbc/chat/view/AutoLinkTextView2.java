/*
 * Text view that rebuilds its link spans every time its text is set and reads them back on touch.
 * setText strips earlier link spans, finds web URLs with the platform WEB_URL pattern and wraps
 * each one in a LinkSpan. Once a listener is set, onTouchEvent maps the lift point to a text
 * offset and reports either the link found there or a plain text tap. LinkSpan also tints the
 * links with urlColor when they are drawn.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;

import java.util.regex.Matcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Text view that marks the web links in its text. A tap on a link reports onLinkClick with its url,
 * a tap anywhere else reports onTextClick.
 */
public class AutoLinkTextView2 extends TBCTextView {

    public interface AutoLinkListener {
        void onLinkClick(String url);

        void onTextClick();
    }

    private AutoLinkListener autoLinkListener;

    /**
     * Colour of the marked links; null keeps the text colour.
     */
    private Integer urlColor;

    // Default-argument constructor: mask bits 2 and 4 select the default attrs and defStyleAttr
    public AutoLinkTextView2(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 sets both bits, giving a null attribute set and textViewStyle; mask 0
        // keeps both passed values.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? android.R.attr.textViewStyle : defStyleAttr);
    }

    public AutoLinkTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final AutoLinkListener getAutoLinkListener() {
        return this.autoLinkListener;
    }

    public final void setAutoLinkListener(AutoLinkListener listener) {
        this.autoLinkListener = listener;
    }

    /**
     * An unparsable colour string is ignored and the links keep the text colour.
     */
    public final void setUrlColor(String color) {
        try {
            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // on a colour it does not know.
            this.urlColor = color == null ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            this.urlColor = null;
        }
        // Runs the current text through setText again so the links are redrawn with the new
        // colour.
        setText(getText(), BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text needs no scan and is passed on as is.
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // SpannableString copies the spans of its source, so text set again from setUrlColor would
        // otherwise carry the old link spans twice.
        for (LinkSpan old : spannable.getSpans(0, spannable.length(), LinkSpan.class)) {
            spannable.removeSpan(old);
        }
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either end of a link out of its span.
            spannable.setSpan(new LinkSpan(matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Set as SPANNABLE whatever type was asked, so that findLink can later query getText as a
        // Spannable.
        super.setText(spannable, BufferType.SPANNABLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch is reported, so one tap gives one callback.
        if (event.getAction() == MotionEvent.ACTION_UP && this.autoLinkListener != null) {
            LinkSpan span = findLink(event);
            if (span != null) {
                this.autoLinkListener.onLinkClick(span.url);
            } else {
                this.autoLinkListener.onTextClick();
            }
            // super.onTouchEvent is skipped for this lift, so the view's own click handling does
            // not run for it.
            return true;
        }
        // With a listener set, every event is claimed so that the lift reaches this view; without
        // one the view handles touches as a normal text view.
        return this.autoLinkListener != null || super.onTouchEvent(event);
    }

    private LinkSpan findLink(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spannable)) {
            return null;
        }
        // Converts the touch point to layout coordinates by subtracting the padding and adding the
        // scroll; for example, x 120 with padding 16 and no scroll gives 104.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        // Picks the line under y, then the character offset nearest to x on that line.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        LinkSpan[] spans = ((Spannable) getText()).getSpans(offset, offset, LinkSpan.class);
        // When spans overlap, the first one returned wins; none means a plain text tap.
        return spans.length > 0 ? spans[0] : null;
    }

    /**
     * Span that remembers its URL so the touch lookup can report it.
     */
    private final class LinkSpan extends ClickableSpan {
        final String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (autoLinkListener != null) {
                autoLinkListener.onLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // super applies ClickableSpan's default link look; urlColor, when set, overrides only
            // the colour.
            super.updateDrawState(paint);
            if (urlColor != null) {
                paint.setColor(urlColor);
            }
        }
    }
}
