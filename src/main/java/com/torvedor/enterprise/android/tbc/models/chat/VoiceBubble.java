/*
 * Defines a serializable voice bubble that hands all its content to the parent class and starts
 * out unread.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VoiceBubble extends AbstractVoiceBubble implements Serializable {
    /**
     * Uses false for finishRead when it is flagged in mask.
     */
    public VoiceBubble(String id, Media media, NameText nameText, Background background, OverlayAction overlayAction, String tag, Position position, Voice voice, boolean finishRead, int mask, DefaultConstructorMarker marker) {
        // Bit 256 of mask marks finishRead as omitted and substitutes false; the other arguments
        // pass through unchanged.
        this(id, media, nameText, background, overlayAction, tag, position, voice, (mask & 256) != 0 ? false : finishRead);
    }

    public VoiceBubble(String id, Media media, NameText nameText, Background background, OverlayAction overlayAction, String tag, Position position, Voice voice, boolean finishRead) {
        super(id, media, nameText, background, overlayAction, tag, position, voice, finishRead);
        // Runs after the parent constructor and sets finishRead to false regardless of the
        // argument, so a passed true does not survive construction.
        setFinishRead(false);
    }
}
