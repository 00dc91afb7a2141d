/*
 * Represents an ending bubble that carries an optional, replaceable array of StoryEndingButton
 * items alongside the name, colour and position passed to AbstractEndingBubble.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class EndingActionButton extends AbstractEndingBubble implements Serializable {

   /**
    * May be null; the array reference is stored and returned as is, without a copy, so element
    * changes made through one reference are seen through the getter.
    */
   @Nullable
   private StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton[] storyEndingButtonList;

   @Nullable
   public final StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton[] getStoryEndingButtonList() {
      return this.storyEndingButtonList;
   }

   public final void setStoryEndingButtonList(@Nullable StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton[] storyEndingButtonList) {
      this.storyEndingButtonList = storyEndingButtonList;
   }

   public EndingActionButton( Text name,  String bubbleColor,  Position position,
   @Nullable StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton[] storyEndingButtonList) {
      super(name, bubbleColor, position);
      this.storyEndingButtonList = storyEndingButtonList;

   }
}
