package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 *  EndingTextBubble for showing the ending text bubble.
 *
 * @property content Text text bubble content
 */
public final class EndingTextBubble extends AbstractEndingBubble implements Serializable {



   @NotNull
   private final Text content;

   @NotNull
   public final Text getContent() {
      return this.content;
   }

   /**
    * content is kept here. name, bubbleColor and position go to AbstractEndingBubble.
    */
   public EndingTextBubble( Text content,  Text name,  String bubbleColor,  Position position) {
      super(name, bubbleColor, position);
      this.content = content;

   }
}
