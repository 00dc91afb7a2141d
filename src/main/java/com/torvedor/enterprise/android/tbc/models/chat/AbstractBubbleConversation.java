/*
 * Adds a speaker name, a bubble colour and a position to the shared conversation data, and uses a
 * grey default colour when none is given. Subclasses call the mask constructor to turn trailing
 * optional arguments into defaults.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class AbstractBubbleConversation extends AbstractConversation {
    public static final String DEFAULT_BUBBLE_COLOR = "#333333";
    public static final AbstractBubbleConversation.Companion Companion = new AbstractBubbleConversation.Companion();
    private final NameText name;
    private final String bubbleColor;
    private final Position position;

    public AbstractBubbleConversation(String id, Background background, OverlayAction overlayAction, NameText name,
            String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean isEnableUrl,
            String colorUrlString) {
        super(id, background, overlayAction, voice, isVibrate, url, isEnableUrl, colorUrlString);
        this.name = name;
        // A null colour becomes DEFAULT_BUBBLE_COLOR, so getBubbleColor does not return null.
        this.bubbleColor = bubbleColor != null ? bubbleColor : DEFAULT_BUBBLE_COLOR;
        this.position = position;
    }

    // Applies default values for the arguments whose bit is set in mask
    public AbstractBubbleConversation(String id, Background background, OverlayAction overlayAction, NameText name,
            String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean isEnableUrl,
            String colorUrlString, int mask, DefaultConstructorMarker marker) {
        // Only bits 0x80 to 0x400 matter here, covering isVibrate, url, isEnableUrl and
        // colorUrlString. The earlier arguments pass through whatever the mask is. For example,
        // mask 0x600 nulls isEnableUrl and colorUrlString but keeps url and isVibrate.
        this(id, background, overlayAction, name, bubbleColor, position, voice,
                (mask & 0x80) != 0 ? false : isVibrate,
                (mask & 0x100) != 0 ? null : url,
                (mask & 0x200) != 0 ? null : isEnableUrl,
                (mask & 0x400) != 0 ? null : colorUrlString);
    }

    public final NameText getName() {
        return name;
    }

    public final String getBubbleColor() {
        return bubbleColor;
    }

    public final Position getPosition() {
        return position;
    }

    /**
     * Has no members; it only gives the class a static Companion handle.
     */
    public static final class Companion {
        private Companion() {}
    }
}
