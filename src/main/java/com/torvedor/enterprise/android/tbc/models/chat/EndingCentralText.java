package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 *  EndingCentralText for showing the ending central text content.
 *
 * @property content Text text content
 */
public final class EndingCentralText extends AbstractEnding implements Serializable {
   @NotNull
   private final Text content;

   @NotNull
   public final Text getContent() {
      return this.content;
   }

   /**
    * content is final with no setter, so it is fixed after construction.
    */
   public EndingCentralText(@NotNull Text content) {
      super();
      this.content = content;
   }
}
