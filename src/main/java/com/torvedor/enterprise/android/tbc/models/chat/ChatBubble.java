/*
 * Defines a bubble conversation item that adds an optional Text content to the shared fields
 * handed to AbstractBubbleConversation. Every instance starts non-skippable, matching
 * DEFAULT_CAN_SKIP. A second constructor applies a bit mask to the vibrate flag, and a Companion
 * object exposes the default bubble colour kept in a static field that the static initializer
 * sets.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatBubble extends AbstractBubbleConversation implements Serializable {
   @Nullable
   private final Text content;
   @NotNull
   private static String DEFAULT_BUBBLE_COLOR = "#333333";
   public static final boolean DEFAULT_CAN_SKIP = false;
   public static final ChatBubble.Companion Companion;

   public ChatBubble(@Nullable String id, @Nullable Text content, @Nullable NameText name, @Nullable Background background, @Nullable OverlayAction overlayAction, @Nullable String bubbleColor, @NotNull Position position, @Nullable Voice voice, boolean isVibrate, @Nullable String url, @Nullable Boolean enableUrl, @Nullable String colorUrlString) {
      super(id, background, overlayAction, name, bubbleColor, position, voice,isVibrate,url,enableUrl,colorUrlString);
      this.content = content;

      // Bubbles begin non-skippable; callers change this through setCanSkip after construction.
      this.setCanSkip(false);
   }

   // bit 0x100 of the mask leaves isVibrate at its default value
   public ChatBubble(String id, Text content, NameText name, Background background, OverlayAction overlayAction, String bubbleColor, Position position, Voice voice, boolean isVibrate, String url, Boolean enableUrl, String colorUrlString,int mask, DefaultConstructorMarker marker) {
      // Example: mask 256 (0x100) gives 256 & 0x100 = 256, so isVibrate is forced to false, while
      // mask 255 gives 0 and keeps the argument. The marker is not used.
      this(id, content, name, background, overlayAction,bubbleColor , position, voice,(mask & 0x100) != 0 ? false : isVibrate,url,enableUrl,colorUrlString);

   }

   @Nullable
   public final Text getContent() {
      return this.content;
   }

   static {
      // The companion is created before DEFAULT_BUBBLE_COLOR is reassigned, but its getter reads
      // the field on each call, so it always sees the final value.
      ChatBubble.Companion companion = new ChatBubble.Companion((DefaultConstructorMarker)null);
      Companion = companion;
      String defaultColor = "#333333";
      DEFAULT_BUBBLE_COLOR = defaultColor;
   }

   public static final class Companion {
      @NotNull
      public final String getDEFAULT_BUBBLE_COLOR() {
         return ChatBubble.DEFAULT_BUBBLE_COLOR;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
