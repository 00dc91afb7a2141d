/*
 * Models a chat bubble whose payload is a Text, while all shared bubble state (id, background,
 * overlay action, name, color, position, voice, vibration and url fields) is passed to
 * AbstractBubbleConversation. The constructor resets canSkip and finishRead to false, so callers
 * such as TextBubbleDeserializer apply a parsed skip flag only after construction.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TextBubble extends AbstractBubbleConversation implements Serializable {
    private final Text content;

    /**
     * A mutable static read only through Companion.getDEFAULT_BUBBLE_COLOR; the constructors here
     * do not apply it.
     */
    private static String DEFAULT_BUBBLE_COLOR = "#333333";

    public static final boolean DEFAULT_CAN_SKIP = false;

    public static final TextBubble.Companion Companion = new TextBubble.Companion((DefaultConstructorMarker)null);

    public final Text getContent() {
        return content;
    }

    public TextBubble(String id, Text content, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean isEnableUrl, String colorUrlString) {
        super(id, background, overlayAction, name, bubbleColor, checkPosition(position), voice, isVibrate, url, isEnableUrl, colorUrlString);
        this.content = content;
        // Sets canSkip and finishRead to false whatever the superclass constructor left them as;
        // DEFAULT_CAN_SKIP holds the same value but is not read here.
        super.setCanSkip(false);
        super.setFinishRead(false);
    }

    // Bit 0x100 of mask means isVibrate falls back to its default (false)
    public TextBubble(String id, Text content, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean isEnableUrl, String colorUrlString, int mask, DefaultConstructorMarker __) {
        // TextBubbleDeserializer passes mask 256 with false, so a bubble starts non-vibrating and
        // the parsed isVibrate is applied afterwards. Other mask bits are ignored.
        this(id, content, name, background, overlayAction, bubbleColor, position, voice, (mask & 256) != 0 ? false : isVibrate, url, isEnableUrl, colorUrlString);
    }

    // Rejects a null position before the superclass constructor runs
    private static Position checkPosition(Position position) {
        Intrinsics.checkParameterIsNotNull(position, "position");
        return position;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker __) {
            this();
        }

        public final String getDEFAULT_BUBBLE_COLOR() {
            return DEFAULT_BUBBLE_COLOR;
        }
    }
}
