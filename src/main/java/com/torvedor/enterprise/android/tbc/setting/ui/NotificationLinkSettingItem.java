/*
 * Notification setting row whose subtitle carries a tappable highlighted phrase. setContent wraps
 * the given text in a SpannableString, finds the highlight resource string inside it, colors that
 * range white in the body1 text style, and attaches a ClickableSpan that calls
 * onGotoSettingClickedListener. The styled text then goes to the base setContent. The constructor
 * enables link movement on the subtitle so the span receives taps.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;

import com.tbcstory.app.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class NotificationLinkSettingItem extends NotificationSettingItem {
    /**
     * Optional callback; a tap on the link does nothing while it is null.
     */
    private Function0<Unit> onGotoSettingClickedListener;

    public final Function0<Unit> getOnGotoSettingClickedListener() {
        return onGotoSettingClickedListener;
    }

    public final void setOnGotoSettingClickedListener(Function0<Unit> onGotoSettingClickedListener) {
        this.onGotoSettingClickedListener = onGotoSettingClickedListener;
    }

    @Override
    public void setContent(CharSequence content) {
        SpannableString linkString = new SpannableString(content);
        String highlight = getContext().getString(R.string.settings_notification_push_subtitle_highlight);
        // Case-sensitive search from index 0: for content "Enable it in Settings" and highlight
        // "Settings", start is 13 and end is 21, end exclusive.
        int gotoLinkStart = StringsKt.indexOf(content, highlight, 0, false);
        int gotoLinkEnd = gotoLinkStart + highlight.length();
        linkString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorWhite)), gotoLinkStart, gotoLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkString.setSpan(new TextAppearanceSpan(getContext(), R.style.TBCFontStyle_body1), gotoLinkStart, gotoLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkString.setSpan(new ClickableSpan() {
            // Keeps the default link underline and color off
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                Function0<Unit> listener = NotificationLinkSettingItem.this.getOnGotoSettingClickedListener();
                if (listener != null) {
                    listener.invoke();
                }

            }
        }, gotoLinkStart, gotoLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The base setContent shows the subtitle and sets this text only when it is non-empty.
        super.setContent((CharSequence) linkString);
    }

    public NotificationLinkSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LinkMovementMethod dispatches touches on the subtitle to ClickableSpan.onClick; the base
        // constructor has already run initViews, so the subtitle view exists here.
        this.getTvItemSubTitle().setMovementMethod(LinkMovementMethod.getInstance());
    }

    public NotificationLinkSettingItem(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bits 2 and 4 substitute null attrs and a zero defStyleAttr before delegating to the
        // main constructor.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
