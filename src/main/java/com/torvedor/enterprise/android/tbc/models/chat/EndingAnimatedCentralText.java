package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 *  EndingAnimatedCentralText for showing an ending central text animated from one text to another.
 *
 * @property fromText Text the original ending text content
 * @property toText Text the text content it changes to
 */
public final class EndingAnimatedCentralText extends AbstractEnding implements Serializable {
   @NotNull
   private Text fromText;
   @NotNull
   private Text toText;

   @NotNull
   public final Text getFromText() {
      return this.fromText;
   }

   public final void setFromText(@NotNull Text fromText) {
      this.fromText = fromText;
   }

   @NotNull
   public final Text getToText() {
      return this.toText;
   }

   public final void setToText(@NotNull Text toText) {
      this.toText = toText;
   }

   /**
    * Both texts are stored as given. Unlike most ending types, either one can be replaced later
    * through its setter.
    */
   public EndingAnimatedCentralText( Text fromText,  Text toText) {
      super();
      this.fromText = fromText;
      this.toText = toText;
   }
}
