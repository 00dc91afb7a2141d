/*
 * A text message bubble that adds a Text content to AbstractBubbleConversation; the superclass
 * holds the bubble, position, skip and link details. After the superclass constructor runs,
 * setCanSkip is called with DEFAULT_CAN_SKIP (false). So whatever canSkip was passed, including a
 * value chosen by the mask constructor, is followed by a reset to false. The Companion exposes a
 * default bubble colour string.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MsgText extends AbstractBubbleConversation implements Serializable {
    private final Text content;

    public static final boolean DEFAULT_CAN_SKIP = false;
    public static final Companion Companion = new Companion(null);
    /**
     * Read only through Companion.getDEFAULT_BUBBLE_COLOR; no code in this class applies it.
     */
    private static String DEFAULT_BUBBLE_COLOR = "#333333";

    public MsgText(String id, Text content, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean canSkip, String url, Boolean enableUrl, String secondaryText) {
        super(id, background, overlayAction, name, bubbleColor, position, voice, canSkip, url, enableUrl, secondaryText);
        // Only position is null-checked; content may be null.
        Intrinsics.checkNotNullParameter(position, "position");
        this.content = content;
        setCanSkip(DEFAULT_CAN_SKIP);
    }

    // Substitutes default values for the parameters whose bits are set in mask.
    public MsgText(String id, Text content, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean canSkip, String url, Boolean enableUrl, String secondaryText, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 256 is 1 << 8, which marks canSkip, the ninth parameter; setting it substitutes
        // false.
        this(id, content, name, background, overlayAction, bubbleColor, position, voice, (mask & 256) != 0 ? false : canSkip, url, enableUrl, secondaryText);
    }

    public final Text getContent() {
        return this.content;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getDEFAULT_BUBBLE_COLOR() {
            return MsgText.DEFAULT_BUBBLE_COLOR;
        }
    }
}
