/*
 * Voice bubble that adds a media reference to the bubble conversation and starts with canSkip set
 * to false. It exposes the shared default bubble colour through its Companion.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractVoiceBubble extends AbstractBubbleConversation implements Serializable {
    public static final boolean DEFAULT_CAN_SKIP = false;
    public static final AbstractVoiceBubble.Companion Companion = new AbstractVoiceBubble.Companion();
    /**
     * Copied from the parent constant at class initialisation and read only through
     * Companion.getDEFAULT_BUBBLE_COLOR.
     */
    private static String DEFAULT_BUBBLE_COLOR = AbstractBubbleConversation.DEFAULT_BUBBLE_COLOR;
    private final Media media;

    public AbstractVoiceBubble(String id, Media media, NameText name, Background background,
            OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate) {
        // Mask 1792 is 0x100 + 0x200 + 0x400, so url, isEnableUrl and colorUrlString all become
        // null while isVibrate passes through.
        super(id, background, overlayAction, name, bubbleColor, position, voice, isVibrate, null, null, null, 1792,
                null);
        this.media = media;
        setCanSkip(false);
    }

    // Applies default values for the arguments whose bit is set in mask
    public AbstractVoiceBubble(String id, Media media, NameText name, Background background,
            OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate,
            int mask, DefaultConstructorMarker marker) {
        // Only bit 0x100 is honoured here, which defaults isVibrate to false.
        this(id, media, name, background, overlayAction, bubbleColor, position, voice,
                (mask & 0x100) != 0 ? false : isVibrate);
    }

    public final Media getMedia() {
        return media;
    }

    public static final class Companion {
        private Companion() {}

        public final String getDEFAULT_BUBBLE_COLOR() {
            return AbstractVoiceBubble.DEFAULT_BUBBLE_COLOR;
        }
    }
}
