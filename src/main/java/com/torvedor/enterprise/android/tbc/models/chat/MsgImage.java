/*
 * An image message bubble that hands its arguments straight to BaseImageBubble and then requires
 * path and position to be non-null. Its mask constructor can default the vibration flag.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MsgImage extends BaseImageBubble {
    public MsgImage(String id, String path, String secondaryPath, String secondaryType, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean enableUrl) {
        super(id, path, secondaryPath, secondaryType, name, background, overlayAction, bubbleColor, position, voice, isVibrate, url, enableUrl);
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(position, "position");
    }

    // Substitutes default values for the parameters whose bits are set in mask.
    public MsgImage(String id, String path, String secondaryPath, String secondaryType, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean enableUrl, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1024 is 1 << 10, which marks isVibrate, the eleventh parameter. When it is set the
        // flag is replaced by false, and every other argument passes through unchanged.
        this(id, path, secondaryPath, secondaryType, name, background, overlayAction, bubbleColor, position, voice, (mask & 1024) != 0 ? false : isVibrate, url, enableUrl);
    }

}
