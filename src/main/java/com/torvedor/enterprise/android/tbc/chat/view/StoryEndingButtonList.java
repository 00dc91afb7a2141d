/*
 * Horizontal strip of story-ending action buttons under a name label. The constructor inflates the
 * layout and caches the container, name and button row. populateButtons clears the row, then
 * appends one StoryEndingButtonItem per array entry with a thin grey divider between neighbours.
 * Each item shares this view's Glide RequestManager and the single listener passed in.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StoryEndingButtonList extends RelativeLayout {
    private final RequestManager glide;
    private final LinearLayout llContainer;
    private final TextView tvName;
    private final LinearLayout llActionButton;

    public final LinearLayout getLlContainer() {
        return this.llContainer;
    }

    public final TextView getTvName() {
        return this.tvName;
    }

    public final LinearLayout getLlActionButton() {
        return this.llActionButton;
    }

    private final int getLayoutRes() {
        return R.layout.view_story_ending_action_button_cell;
    }

    // Default-argument constructor: mask bits 4 and 8 select the default attributeSet and defStyleAttr
    public StoryEndingButtonList(RequestManager glide, Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Glide occupies the first parameter, so the default bits are 4 and 8. Mask 12 yields
        // (glide, context, null, 0).
        this(glide, context, (mask & 4) != 0 ? null : attributeSet, (mask & 8) != 0 ? 0 : defStyleAttr);
    }

    public StoryEndingButtonList(RequestManager glide, Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.glide = glide;
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        View findViewById = findViewById(R.id.llContainer);
        this.llContainer = (LinearLayout) findViewById;
        findViewById = findViewById(R.id.tvName);
        this.tvName = (TextView) findViewById;
        findViewById = findViewById(R.id.llActionButton);
        this.llActionButton = (LinearLayout) findViewById;
    }

    public final void populateButtons(StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton[] storyEndingButtonArr, StoryEndingButtonItem.OnButtonItemClickListener onButtonItemClickListener) {
        int length;
        // Clearing first makes repeated calls replace the buttons instead of appending more.
        this.llActionButton.removeAllViews();
        // A null array is treated as empty, so the row ends up empty.
        if (storyEndingButtonArr == null) {
            length = 0;
        } else {
            length = storyEndingButtonArr.length;
        }
        int arrayIndex = 0;
        // position advances in step with arrayIndex, so the two are always equal.
        int position = 0;
        while (arrayIndex < length) {
            StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton storyEndingButton = storyEndingButtonArr[arrayIndex];
            int nextPosition = position + 1;
            // Mask 12 selects both defaults: no attribute set and style 0.
            StoryEndingButtonItem storyEndingButtonItem = new StoryEndingButtonItem(this.glide, getContext(), null, 0, 12, null);
            storyEndingButtonItem.setStoryEndingButton(storyEndingButton);
            storyEndingButtonItem.setOnButtonItemClickListener(onButtonItemClickListener);
            this.llActionButton.addView(storyEndingButtonItem);
            // Vertical divider between buttons, not after the last one
            if (position != length - 1) {
                View view = new View(getContext());
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrayDivider));
                int dimensionPixelOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_1dp);
                // The divider is 1dp wide and MATCH_PARENT (-1) tall, with a 4dp top margin set on
                // the next line.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelOffset, -1);
                layoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_4dp);
                view.setLayoutParams(layoutParams);
                this.llActionButton.addView(view);
            }
            arrayIndex++;
            position = nextPosition;
        }
    }
}
