/*
 * Subtitle-only settings row whose text reflects whether notifications are on. A boolean field
 * chooses between two string resources: plain text when on, and when off, a string whose
 * highlighted phrase is restyled and made tappable, calling onGotoSettingClickedListener.
 * initViews inflates the layout and shows the off text, because the field starts false.
 * setNotificationOn rebuilds the text only when the value actually changes.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class NotificationSubtitleItem extends LinearLayout {
    private Function0<Unit> onGotoSettingClickedListener;
    /**
     * Defaults to false, which matches the subtitle that initViews first draws.
     */
    private boolean notificationOn;

    public final Function0<Unit> getOnGotoSettingClickedListener() {
        return onGotoSettingClickedListener;
    }

    public final void setOnGotoSettingClickedListener(Function0<Unit> onGotoSettingClickedListener) {
        this.onGotoSettingClickedListener = onGotoSettingClickedListener;
    }

    public final void setNotificationOn(boolean notificationOn) {
        // Equal values are skipped, so calling setNotificationOn(false) on a fresh item leaves the
        // initial off text as it is.
        if (this.notificationOn != notificationOn) {
            this.notificationOn = notificationOn;
            updateSubtitle();
        }

    }

    public NotificationSubtitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews runs first so the subtitle view exists; LinkMovementMethod is then set once on
        // it, which lets the off text's ClickableSpan get taps across later setText calls.
        this.initViews();
        ((TBCTextView) NotificationSubtitleItem.this.findViewById(R.id.tvItemSubTitle)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public NotificationSubtitleItem(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private void initViews() {
        // With a non-null root, this two-argument inflate attaches the layout to this view.
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_setting_notification_setting_without_notification_item, this);
        this.updateSubtitle();
    }

    private void updateSubtitle() {
        if (this.notificationOn) {
            this.showOnSubtitle();
        } else {
            this.showOffSubtitle();
        }

    }

    /**
     * Plain string with no spans, so a tap on the subtitle does nothing in the on state.
     */
    private void showOnSubtitle() {
        String content = this.getContext().getString(R.string.settings_notification_subtitle_on);
        ((TBCTextView) NotificationSubtitleItem.this.findViewById(R.id.tvItemSubTitle)).setText((CharSequence) content);
    }

    private void showOffSubtitle() {
        String content = this.getContext().getString(R.string.settings_notification_subtitle_off);
        SpannableString linkString = new SpannableString((CharSequence) content);
        String highlight = this.getContext().getString(R.string.settings_notification_subtitle_off_highlight);
        // Case-sensitive search from index 0; a highlight of length 8 found at 13 yields the range
        // 13 to 21, end exclusive.
        int gotoLinkStart = StringsKt.indexOf((CharSequence) content, (String) highlight, 0, false);
        int gotoLinkEnd = gotoLinkStart + highlight.length();
        // 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
        // does not extend the span.
        linkString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.colorWhite)), gotoLinkStart, gotoLinkEnd, 33);
        linkString.setSpan(new TextAppearanceSpan(this.getContext(), R.style.TBCFontStyle_body1), gotoLinkStart, gotoLinkEnd, 33);
        linkString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Read at tap time, so a listener set after the text was built is still called.
                Function0<Unit> listener = NotificationSubtitleItem.this.getOnGotoSettingClickedListener();
                if (listener != null) {
                    listener.invoke();
                }

            }

            // Keeps the default link underline and color off
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        }, gotoLinkStart, gotoLinkEnd, 33);
        ((TBCTextView) NotificationSubtitleItem.this.findViewById(R.id.tvItemSubTitle)).setText((CharSequence) linkString);
    }
}
