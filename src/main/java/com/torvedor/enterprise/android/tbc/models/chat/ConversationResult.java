package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Result of a conversation.
 *
 * @property rootPath root path of the conversation files
 * @property story conversation [Story]
 */
public final class ConversationResult
   implements Serializable {
   @NotNull
   private final String rootPath;
   @NotNull
   private final Story story;

   @NotNull
   public final String getRootPath() {
      return this.rootPath;
   }

   @NotNull
   public final Story getStory() {
      return this.story;
   }

   /**
    * Takes story before rootPath, the reverse of the field order. Both are stored as given with no
    * null check.
    */
   public ConversationResult( Story story,   String rootPath) {
      super();
      this.rootPath = rootPath;
      this.story = story;
   }
}
