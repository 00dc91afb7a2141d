/*
 * A concrete image bubble that passes every argument to BaseImageBubble and then requires path and
 * position to be non-null. ImageBubbleDeserializer uses the mask constructor, which can default
 * the vibration flag to false.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageBubble extends BaseImageBubble {
    public ImageBubble(String id, String path, String secondaryType, String secondaryPath, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean enableUrl) {
        super(id, path, secondaryType, secondaryPath, name, background, overlayAction, bubbleColor, position, voice, isVibrate, url, enableUrl);
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(position, "position");
    }

    // Substitutes default values for the parameters whose bits are set in mask.
    public ImageBubble(String id, String path, String secondaryType, String secondaryPath, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean enableUrl, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1024 is 1 << 10, which matches isVibrate, the eleventh parameter; when it is set the
        // flag becomes false whatever was passed. ImageBubbleDeserializer always passes 1024 and
        // then applies the real value through setVibrate.
        this(id, path, secondaryType, secondaryPath, name, background, overlayAction, bubbleColor, position, voice, (mask & 1024) != 0 ? false : isVibrate, url, enableUrl);
    }
}
