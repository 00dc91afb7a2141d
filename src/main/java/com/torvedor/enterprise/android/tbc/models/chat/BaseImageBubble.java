/*
 * Bubble conversation that shows an image from a path and also holds a secondary type string and a
 * secondary path. The key constants name the image and video secondary types. Construction always
 * passes a null colour link string and marks the bubble skippable and not finished.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class BaseImageBubble extends AbstractBubbleConversation implements Serializable {
    public static final String SECONDARY_TYPE_IMAGE_KEY = "image";
    public static final String SECONDARY_TYPE_VIDEO_KEY = "video";
    public static final BaseImageBubble.Companion Companion = new BaseImageBubble.Companion();
    private final String path;
    private final String secondaryType;
    private final String secondaryPath;

    public BaseImageBubble(String id, String path, String secondaryType, String secondaryPath, NameText name,
            Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice,
            boolean isVibrate, String url, Boolean isEnableUrl) {
        // Mask 1024 is 0x400, so the parent replaces colorUrlString with null; url and isEnableUrl
        // pass through as given.
        super(id, background, overlayAction, name, bubbleColor, position, voice, isVibrate, url, isEnableUrl, null,
                1024, null);
        this.path = path;
        this.secondaryType = secondaryType;
        this.secondaryPath = secondaryPath;
        // These run after super, so canSkip becomes true, unlike the voice bubble, and
        // isFinishRead stays false.
        setCanSkip(true);
        setFinishRead(false);
    }

    // Applies default values for the arguments whose bit is set in mask
    public BaseImageBubble(String id, String path, String secondaryType, String secondaryPath, NameText name,
            Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice,
            boolean isVibrate, String url, Boolean isEnableUrl, int mask, DefaultConstructorMarker marker) {
        // Only bit 0x400 is honoured here, for isVibrate. The parent uses 0x80 for the same
        // argument, because positions shift with the extra parameters.
        this(id, path, secondaryType, secondaryPath, name, background, overlayAction, bubbleColor, position, voice,
                (mask & 0x400) != 0 ? false : isVibrate, url, isEnableUrl);
    }

    public final String getPath() {
        return path;
    }

    public final String getSecondaryType() {
        return secondaryType;
    }

    public final String getSecondaryPath() {
        return secondaryPath;
    }

    public static final class Companion {
        private Companion() {}
    }
}
