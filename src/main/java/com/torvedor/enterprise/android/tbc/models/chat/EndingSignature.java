package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 *  EndingSignature for showing the ending signature.
 *
 * @property filePath String the signature file path
 * @property position Position the position of signature
 */
public final class EndingSignature extends AbstractEnding implements Serializable {
   @NotNull
   private final String filePath;
   @NotNull
   private final Position position;

   @NotNull
   public final String getFilePath() {
      return this.filePath;
   }

   @NotNull
   public final Position getPosition() {
      return this.position;
   }

   /**
    * Both fields are final and stored as given, so filePath and position cannot change after
    * construction.
    */
   public EndingSignature( String filePath,  Position position) {
      super();
      this.filePath = filePath;
      this.position = position;
   }
}
