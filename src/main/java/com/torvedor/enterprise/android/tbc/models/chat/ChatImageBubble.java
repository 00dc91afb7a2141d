/*
 * Declares an image bubble that adds nothing of its own to BaseImageBubble: both constructors
 * forward every argument, and the second first resolves the vibrate flag from a bit mask.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

public final class ChatImageBubble
extends BaseImageBubble {
    public ChatImageBubble( String id,  String path,  String imageRootPath,
                           String url,
                            NameText name,  Background background,
                            OverlayAction overlayAction,  String bubbleColor,
                            Position position,  Voice voice,  boolean isVibrate
                            ,@Nullable String urlString ,  Boolean isSkiped){
        // Arguments pass through in declaration order, with path and imageRootPath kept as
        // separate values and isSkiped passed as a nullable Boolean.
        super(id,path,imageRootPath,url, name, background, overlayAction, bubbleColor, position, voice, isVibrate,urlString,isSkiped);
    }

    // bit 0x400 of the mask leaves isVibrate at its default value
    public ChatImageBubble( String id,  String path,  String imageRootPath,  String url,  NameText name,  Background background,  OverlayAction overlayAction,
                           String bubbleColor,  Position position,  Voice voice,  boolean isVibrate, @Nullable String urlString, @Nullable Boolean isSkiped, int mask,  DefaultConstructorMarker constructMarker) {
        // Example: mask 1024 (0x400) gives 1024 & 0x400 = 1024, so false is passed for isVibrate,
        // while mask 512 gives 0 and keeps the given isVibrate. The marker is not used.
        this(id,  path, imageRootPath,
                url, name, background, overlayAction,
                bubbleColor, position, voice, (mask & 0x400) != 0 ? false : isVibrate, urlString, isSkiped);
    }
}
