/*
 * A text view that shows its whole text when it fits within a maximum number of lines, and
 * otherwise cuts it at the last allowed line and appends a colored "more" label. The untouched
 * text is kept in fullText, while the displayed, possibly cut text goes straight to the superclass
 * through setTextInternal. A one-shot global layout listener makes the fit check after the layout
 * pass it was registered for. It is re-registered whenever the text, the line limit or the size
 * changes. Nothing is cut while maxLines is below 1, which is its value until setMaxLines is
 * called.
 */
package com.torvedor.enterprise.android.tbc.episode.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TBCReadMoreTextView extends TBCTextView {
    /**
     * Holds the text exactly as callers gave it; the view may display a shorter version, and
     * isTruncated compares the two.
     */
    private CharSequence fullText;

    private String moreText;

    private String lessText;

    /**
     * Stays 0 until setMaxLines runs, and registerLayoutListener ignores any value below 1.
     */
    private int maxLines;

    private int moreTextColor;

    private int lessTextColor;

    /**
     * Kept so that registerLayoutListener can remove it before adding it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Remembered from the last public setText so the cut text is displayed with the same buffer
     * type.
     */
    private TextView.BufferType bufferType;

    public final CharSequence getFullText() {
        return this.fullText;
    }

    public final boolean isTruncated() {
        // True whenever the displayed text differs from fullText, which is the case after the
        // listener has set a cut version.
        return !Intrinsics.areEqual(this.fullText, getText());
    }

    @Override
    protected void onSizeChanged(int number, int number2, int number3, int number4) {
        super.onSizeChanged(number, number2, number3, number4);
        // A new width changes where lines break, so the full text is restored and the listener is
        // re-armed to cut it again for the new size.
        setTextInternal(this.fullText);
        registerLayoutListener();
    }

    private final void setFullText(CharSequence charSequence) {
        this.fullText = charSequence;
    }

    private final void setMListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        if (!Intrinsics.areEqual(this.globalLayoutListener, onGlobalLayoutListener)) {
            this.globalLayoutListener = onGlobalLayoutListener;
            registerLayoutListener();
        }
    }

    private final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.TBCReadMoreTextView);
        this.moreText = attributes.getString(3);
        this.lessText = attributes.getString(1);
        // Both colors fall back to the same fixed default color when the attribute is missing.
        this.moreTextColor = attributes.getInteger(2, -16776961);
        this.lessTextColor = attributes.getInteger(0, -16776961);
        attributes.recycle();
        setEllipsize(TextUtils.TruncateAt.END);
        // After layout, shows the full text if it fits, otherwise a truncated text ending in the "more" label.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself first, so each registration runs the check once
                // and the text change below does not set it off again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getLineCount() <= maxLinesOf(TBCReadMoreTextView.this)) {
                    setTextInternalOf(TBCReadMoreTextView.this, TBCReadMoreTextView.this.getFullText());
                } else {
                    CharSequence text = computeTruncatedTextOf(TBCReadMoreTextView.this);
                    // If no cut text can be built, the full text is displayed instead.
                    setTextInternalOf(TBCReadMoreTextView.this, text != null ? text : TBCReadMoreTextView.this.getFullText());
                }
                // The text has just changed, so a fresh layout is requested to measure it.
                requestLayout();
            }
        };
        setMListener(layoutListener);
    }

    public final void setMoreText(String string) {
        Intrinsics.checkParameterIsNotNull(string, "more");
        this.moreText = string;
    }

    public final void setLessText(String string) {
        Intrinsics.checkParameterIsNotNull(string, "less");
        this.lessText = string;
    }

    @Override
    public void setMaxLines(int number) {
        // The limit is stored only in this field, which the listener compares with getLineCount;
        // re-arming the listener and requesting a layout make the new limit apply on the next
        // pass.
        this.maxLines = number;
        registerLayoutListener();
        requestLayout();
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        Intrinsics.checkParameterIsNotNull(charSequence, "text");
        Intrinsics.checkParameterIsNotNull(bufferType, "type");
        // Setting the same text again is ignored, which also avoids a needless layout check.
        if (!Intrinsics.areEqual(this.fullText, charSequence)) {
            this.fullText = charSequence;
            this.bufferType = bufferType;
            // The listener is armed before the text reaches the superclass, so it runs on the
            // layout that follows.
            registerLayoutListener();
            super.setText(charSequence, bufferType);
        }
    }

    private final void registerLayoutListener() {
        ViewTreeObserver.OnGlobalLayoutListener mListener = this.globalLayoutListener;
        // Without a positive limit, a text and a listener no check is armed, so the text stays
        // uncut.
        if (maxLines < 1 || fullText == null || mListener == null) {
            return;
        }
        // Removing before adding keeps at most one copy registered, even when this runs several
        // times before a layout.
        getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
        getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    private final Spanned buildSpannedText(CharSequence charSequence, String string, int number) {
        SpannableStringBuilder spannedStringBuilder = new SpannableStringBuilder();
        spannedStringBuilder.append(string);
        // The color span covers only the label, which sits alone in this builder before the
        // content is placed in front of it.
        spannedStringBuilder.setSpan(new ForegroundColorSpan(number), 0, string.length(), 17);
        spannedStringBuilder = new SpannableStringBuilder(charSequence).append(spannedStringBuilder);
        Intrinsics.checkExpressionValueIsNotNull((Object) spannedStringBuilder, "SpannableStringBuilder(content).append(builder)");
        return (Spanned) spannedStringBuilder;
    }

    private final CharSequence computeTruncatedText() {
        // Formats through NullSafeInvokers with both the label and the full text; if the result is
        // null, the listener displays the full text.
        return (CharSequence) NullSafeInvokers.INSTANCE.invokeIfBothNotNull(this.moreText, this.fullText, new TruncatedTextFormatter());
    }

    /**
     * Reads the outer view's current layout, so it must run after a layout exists, as it does
     * inside the global layout listener.
     */
    final class TruncatedTextFormatter extends Lambda<CharSequence> implements Function2<String, CharSequence, CharSequence> {
        public TruncatedTextFormatter() {
            super(2);
        }

        // Cuts the text at the last visible line so that the "more" label fits behind it.
        @Override
        public final CharSequence invoke(String charSequence, CharSequence charSequence2) {
            Intrinsics.checkParameterIsNotNull(charSequence, "safeMoreText");
            Intrinsics.checkParameterIsNotNull(charSequence2, "safeFullText");
            String safeMoreText = charSequence;

            CharSequence safeFullText = charSequence2;
            // An empty label leaves nothing to append, so the full text is returned uncut.
            if (safeMoreText.length() == 0) {
                return safeFullText;
            }
            Layout layout = TBCReadMoreTextView.this.getLayout();
            int lineStart = layout.getLineStart(maxLinesOf(TBCReadMoreTextView.this) - 1);
            int lineContentLength = layout.getLineEnd(maxLinesOf(TBCReadMoreTextView.this) - 1) - lineStart;
            CharSequence cutText = safeFullText.subSequence(lineStart, safeFullText.length());
            float moreTextWidth = TBCReadMoreTextView.this.getPaint().measureText(safeMoreText, 0, safeMoreText.length());
            float availableTextWidth = layout.getWidth() - moreTextWidth;
            int charCount = TBCReadMoreTextView.this.getPaint().breakText(cutText, 0, cutText.length(), true, availableTextWidth, null);
            // Example: if the last allowed line runs from index 80 to 120, lineContentLength is
            // 40. With a 60 px label in a 400 px layout, breakText counts the characters of the
            // rest of the text that fit in 340 px, say 35, and min(35, 40) keeps 35, giving
            // text[0, 115) followed by the label. When the line ends in a newline, its length is
            // reduced by one so the newline is dropped before the label.
            int truncatedCount = Math.min(charCount, (cutText.length() > lineContentLength && cutText.charAt(lineContentLength - 1) == '\n') ? lineContentLength - 1 : lineContentLength);
            safeFullText = buildTruncatedSpannedOf(TBCReadMoreTextView.this, safeFullText.subSequence(0, lineStart + truncatedCount), safeMoreText, moreTextColorOf(TBCReadMoreTextView.this));
            return safeFullText;
        }
    }

    private final void setTextInternal(CharSequence charSequence) {
        // Goes to the superclass directly, skipping the override, so fullText and the listener
        // stay unchanged.
        super.setText(charSequence, bufferType);
    }

    // Default-argument constructor: mask bit 2 defaults the attribute set, bit 4 the style attribute.
    public TBCReadMoreTextView(Context context, AttributeSet attributeSet, int number, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : number);
    }

    public TBCReadMoreTextView(Context context, AttributeSet attributeSet, int number) {
        super(context, attributeSet, number);
        Intrinsics.checkParameterIsNotNull(context, "context");
        readAttributes(context, attributeSet);
        bufferType = TextView.BufferType.NORMAL;
    }

    /**
     * These static accessors let the listener and the formatter reach the view's private members.
     */
    public static final int maxLinesOf(TBCReadMoreTextView tBCReadMoreTextView) {
        return tBCReadMoreTextView.maxLines;
    }

    public static final Spanned buildTruncatedSpannedOf(TBCReadMoreTextView tBCReadMoreTextView, CharSequence charSequence, String string, int number) {
        return tBCReadMoreTextView.buildSpannedText(charSequence, string, number);
    }

    public static final void setTextInternalOf(TBCReadMoreTextView tBCReadMoreTextView, CharSequence charSequence) {
        tBCReadMoreTextView.setTextInternal(charSequence);
    }

    public static final CharSequence computeTruncatedTextOf(TBCReadMoreTextView tBCReadMoreTextView) {
        return tBCReadMoreTextView.computeTruncatedText();
    }

    public static final int moreTextColorOf(TBCReadMoreTextView tBCReadMoreTextView) {
        return tBCReadMoreTextView.moreTextColor;
    }

    public TBCReadMoreTextView(Context context) {
        this(context, null, 0, 6, null);
    }

    public TBCReadMoreTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }
}
