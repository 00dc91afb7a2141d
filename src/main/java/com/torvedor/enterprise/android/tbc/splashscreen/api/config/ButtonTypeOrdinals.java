/*
 * Holds a lookup table from StoryEndingButtonType ordinals to the case numbers 1 to 5, filled once
 * when the class is loaded.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.api.config;

import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType;

// Maps each StoryEndingButtonType ordinal to its switch case number
public final class ButtonTypeOrdinals
{
  /**
   * Sized by the number of enum constants, so every ordinal has a slot; any constant not set below
   * keeps 0.
   */
  public static final int[] $SwitchMap$com$torvedor$enterprise$android$tbc$models$chat$StoryEndingButtonType = new int[StoryEndingButtonType.values().length];
  
  static
  {
    // For example, the slot at BROWSE's ordinal holds 1 and the slot at SHARE's holds 5, following
    // the order of these lines.
    $SwitchMap$com$torvedor$enterprise$android$tbc$models$chat$StoryEndingButtonType[StoryEndingButtonType.BROWSE.ordinal()] = 1;
    $SwitchMap$com$torvedor$enterprise$android$tbc$models$chat$StoryEndingButtonType[StoryEndingButtonType.BOOKMARK.ordinal()] = 2;
    $SwitchMap$com$torvedor$enterprise$android$tbc$models$chat$StoryEndingButtonType[StoryEndingButtonType.BACKON.ordinal()] = 3;
    $SwitchMap$com$torvedor$enterprise$android$tbc$models$chat$StoryEndingButtonType[StoryEndingButtonType.COMMENT.ordinal()] = 4;
    $SwitchMap$com$torvedor$enterprise$android$tbc$models$chat$StoryEndingButtonType[StoryEndingButtonType.SHARE.ordinal()] = 5;
  }
}
