/*
 * A clickable bubble that shows the label of a story's additional-info entry and reports clicks
 * with that entry's label and URL. Setting the info updates the text and rebuilds the click
 * handler, and setting a new listener rebuilds the handler too. Both setters do nothing when the
 * new value equals the current one. Clicks anywhere on the bubble go to whatever listener is set
 * at click time, so a null listener simply swallows the click.
 */
package com.torvedor.enterprise.android.tbc.episode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdditionalInfoBubbleView extends LinearLayout {
    private StoryInfo.AdditionalInfo additionalInfo;

    /**
     * Assigned by findViews during construction; the getter throws if it is read before that.
     */
    public TextView tvContent;

    private AdditionalInfoBubbleViewListener additionalInfoBubbleViewListener;

    public final TextView getTvContent() {
        TextView textView = this.tvContent;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvContent");
        }
        return textView;
    }

    public final void setTvContent(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvContent = textView;
    }

    public final AdditionalInfoBubbleViewListener getAdditionalInfoBubbleViewListener() {
        return this.additionalInfoBubbleViewListener;
    }

    public final void setAdditionalInfoBubbleViewListener(AdditionalInfoBubbleViewListener additionalInfoBubbleViewListener) {
        if (!Intrinsics.areEqual(this.additionalInfoBubbleViewListener, additionalInfoBubbleViewListener)) {
            this.additionalInfoBubbleViewListener = additionalInfoBubbleViewListener;
            bindClickListener();
        }
    }

    public final StoryInfo.AdditionalInfo getAdditionalInfo() {
        return this.additionalInfo;
    }

    public final void setAdditionalInfo(StoryInfo.AdditionalInfo additionalInfo) {
        // Intrinsics.areEqual compares with equals and treats two nulls as equal, so setting an
        // equal info again skips the rebind.
        if (!Intrinsics.areEqual(this.additionalInfo, additionalInfo)) {
            this.additionalInfo = additionalInfo;
            bindInfo();
        }
    }

    public AdditionalInfoBubbleView(Context context, AttributeSet attributeSet, int number) {
        super(context, attributeSet, number);
        // Inflation must come before findViews, which looks up tvContent inside the inflated
        // layout.
        inflateLayout();
        findViews();
    }

    // Default-argument constructor: mask bit 2 defaults the attribute set, bit 4 the style attribute.
    public AdditionalInfoBubbleView(Context context, AttributeSet attributeSet, int number, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : number);
    }

    private final void inflateLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_additional_bubble_info, (ViewGroup) this);
        setBackgroundResource(R.drawable.home_relationship_background);
        setGravity(17);
    }

    private final void findViews() {
        View view = findViewById(R.id.tvContent);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "findViewById(R.id.tvContent)");
        this.tvContent = (TextView) view;
    }

    private final void bindInfo() {
        StoryInfo.AdditionalInfo additionalInfo = this.additionalInfo;
        // A null info leaves the previous text in place; only the click handler is rebuilt, now
        // with an empty label and a null URL.
        if (additionalInfo != null) {
            TextView textView = this.tvContent;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvContent");
            }
            textView.setText(additionalInfo.getLabel());
        }
        bindClickListener();
    }

    private final void bindClickListener() {
        StoryInfo.AdditionalInfo additionalInfo = this.additionalInfo;
        String it = additionalInfo != null ? additionalInfo.getUrl() : null;
        StoryInfo.AdditionalInfo additionalInfo2 = this.additionalInfo;
        String label;
        // A missing info or label becomes an empty label, while a missing URL stays null.
        final String labelText = (additionalInfo2 == null || (label = additionalInfo2.getLabel()) == null) ? "" : label;
        final String clickUrl = it;
        // The label and URL are captured now, so the handler keeps reporting these values until
        // setAdditionalInfo binds a different info.
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is looked up on each click rather than captured, so replacing it
                // takes effect even without a rebind.
                AdditionalInfoBubbleViewListener viewListener = getAdditionalInfoBubbleViewListener();
                if (viewListener != null) {
                    viewListener.onAdditionalInfoClick(labelText, clickUrl);
                }
            }
        });
    }

    public interface AdditionalInfoBubbleViewListener {
        /**
         * Receives the label first and the URL second; the URL may be null.
         */
        void onAdditionalInfoClick(String string, String string2);
    }
}
