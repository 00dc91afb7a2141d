/*
 * Inflates the voice message layout into this LinearLayout and exposes its play icon and duration
 * label through getters; every other constructor funnels into the three-argument one, with the
 * mask bits choosing which arguments fall back to null or 0.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VoiceMessageContentView extends LinearLayout {

    private final ImageView playImageView;
    private final TextView durationTextView;

    public VoiceMessageContentView(final Context context) {

        // Mask 6 sets both bits, so this becomes (context, null, 0).
        this(context, null, 0, 6, null);

    }

    public VoiceMessageContentView(final Context context, final AttributeSet attrs) {

        // Mask 4 keeps attrs and only resets defStyle to 0.
        this(context, attrs, 0, 4, null);

    }

    public VoiceMessageContentView(final Context context, final AttributeSet attrs, final int defStyle, final int mask, final DefaultConstructorMarker marker) {

        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);

    }

    public VoiceMessageContentView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        // Inflating into this view first is required for the findViewById lookups below to find
        // the two children.
        LayoutInflater.from(context).inflate(R.layout.view_story_chat_voice_msg, this, true);

        final View playView = this.findViewById(R.id.play_image_view);

        this.playImageView = ((ImageView) playView);

        final View durationView = this.findViewById(R.id.voice_duration_tv);

        this.durationTextView = ((TextView) durationView);

    }

    public final ImageView getPlayImageView() {

        return this.playImageView;
    }

    public final TextView getDurationTextView() {

        return this.durationTextView;
    }

}
