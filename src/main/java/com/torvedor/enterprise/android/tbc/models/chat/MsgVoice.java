/*
 * A voice message bubble that passes a Media and the usual bubble settings to AbstractVoiceBubble,
 * then requires media and position to be non-null.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MsgVoice extends AbstractVoiceBubble implements Serializable {
    public MsgVoice(String id, Media media, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate) {
        super(id, media, name, background, overlayAction, bubbleColor, position, voice, isVibrate);
        Intrinsics.checkNotNullParameter(media, "media");
        Intrinsics.checkNotNullParameter(position, "position");
    }

    // Substitutes default values for the parameters whose bits are set in mask.
    public MsgVoice(String id, Media media, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 256 is 1 << 8, which marks isVibrate, the ninth parameter. When it is set the flag
        // is false; otherwise the caller's value is kept.
        this(id, media, name, background, overlayAction, bubbleColor, position, voice, (mask & 256) != 0 ? false : isVibrate);
    }

}
