/*
 * Ending element shown as a bubble that stores a name text, a colour string and a position exactly
 * as given. It has no default colour and no null checks, unlike AbstractBubbleConversation, which
 * replaces a null colour.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

public class AbstractEndingBubble extends AbstractEnding {
    private final Text name;
    private final String bubbleColor;
    private final Position position;

    public AbstractEndingBubble(Text name, String bubbleColor, Position position) {
        super();
        this.name = name;
        this.bubbleColor = bubbleColor;
        this.position = position;
    }

    public final Text getName() {
        return name;
    }

    public final String getBubbleColor() {
        return bubbleColor;
    }

    public final Position getPosition() {
        return position;
    }
}
