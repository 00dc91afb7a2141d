/*
 * Voice message bubble with a sender name, a play/pause control, a tick icon and a replay control,
 * inflated from one fixed layout. The constructor looks up each child by id and stores it in a
 * final field. setTickIcon chooses a single or double tick and its tint, and setPlayPauseIcon
 * swaps the image inside the play control. Unlike the tick subclasses of the text and image
 * bubbles, the constructor leaves the tick image's visibility as the layout declares it.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VoiceBubbleView extends RelativeLayout {

    private final LinearLayout outerContainerView;

    private final TextView nameTextView;

    private final LinearLayout llContainerView;

    private final VoiceMessageContentView playButtonView;

    private final ImageView tickImageView;

    private final ReplayView replayButton;

    public final LinearLayout getOuterContainerView() {
        return this.outerContainerView;
    }

    public final TextView getNameTextView() {
        return this.nameTextView;
    }

    public final LinearLayout getLlContainerView() {
        return this.llContainerView;
    }

    public final VoiceMessageContentView getPlayButtonView() {
        return this.playButtonView;
    }

    public final ImageView getTickImageView() {
        return this.tickImageView;
    }

    public final ReplayView getReplayButton() {
        return this.replayButton;
    }

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public VoiceBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
                           DefaultConstructorMarker defaultConstructorMarker) {
        // Mask 4 alone keeps attrs but resets defStyleAttr to 0; the marker is unused.
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public VoiceBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates straight from the resource id rather than through an overridable method, so
        // this bubble always uses one layout.
        LayoutInflater.from(context).
                inflate(R.layout.view_story_chat_bubble_voice_cell, this, true);
        View view = findViewById(R.id.view_story_chat_bubble_voice_cell_container);
        this.outerContainerView = (LinearLayout) view;
        view = findViewById(R.id.view_story_chat_bubble_voice_cell_name);
        this.nameTextView = (TextView) view;
        view = findViewById(R.id.llBubbleVoiceContainer);
        this.llContainerView = (LinearLayout) view;
        view = findViewById(R.id.view_story_chat_bubble_voice_cell_play_view);
        this.playButtonView = (VoiceMessageContentView) view;
        view = findViewById(R.id.vTickImage);
        this.tickImageView = (ImageView) view;
        view = findViewById(R.id.rvReplay);
        this.replayButton = (ReplayView) view;
    }

    public final void setTickIcon(boolean doubleTick, String colorString) {
        // Null keeps the previous tint. Color.parseColor accepts forms such as "#RRGGBB" and
        // "#AARRGGBB"; anything it rejects throws IllegalArgumentException here, before the tick
        // image changes.
        if (colorString != null) {
            this.tickImageView.setColorFilter(Color.parseColor(colorString));
        }

        if (doubleTick) {
            this.tickImageView.
                    setImageResource(R.drawable.reading_icon_doubletick_supersmall);
        } else {
            this.tickImageView.
                    setImageResource(R.drawable.reading_icon_tick_supersmall);
        }

    }

    public final void setPlayPauseIcon(boolean playing) {
        // true selects the pause icon and false the play icon, so the control shows pause while
        // audio is playing.
        int iconResId = playing ? R.drawable.reading_icon_voicemsg_pause_black :
                R.drawable.reading_icon_voicemsg_play_black;
        this.playButtonView.getPlayImageView().setImageResource(iconResId);
    }
}
