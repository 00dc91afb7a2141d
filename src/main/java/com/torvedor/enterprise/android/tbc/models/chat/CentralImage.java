/*
 * Conversation step that holds a primary and a secondary image path, without the bubble's name,
 * colour or position. It starts skippable and always carries a null colour link string.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CentralImage extends AbstractConversation implements Serializable {
    private final String path;
    private final String secondaryPath;

    public CentralImage(String id, String path, String secondaryPath, Background background,
            OverlayAction overlayAction, Voice voice, boolean isVibrate, String url, Boolean isEnableUrl) {
        // Mask 128 is 0x80, which in AbstractConversation nulls only colorUrlString.
        super(id, background, overlayAction, voice, isVibrate, url, isEnableUrl, null, 128, null);
        this.path = path;
        this.secondaryPath = secondaryPath;
        setCanSkip(true);
    }

    // Applies default values for the arguments whose bit is set in mask
    public CentralImage(String id, String path, String secondaryPath, Background background,
            OverlayAction overlayAction, Voice voice, boolean isVibrate, String url, Boolean isEnableUrl, int mask,
            DefaultConstructorMarker marker) {
        // Bit 0x40 is the position of isVibrate among this constructor's arguments, and it
        // defaults that argument to false.
        this(id, path, secondaryPath, background, overlayAction, voice, (mask & 0x40) != 0 ? false : isVibrate, url,
                isEnableUrl);
    }

    public final String getPath() {
        return path;
    }

    public final String getSecondaryPath() {
        return secondaryPath;
    }
}
