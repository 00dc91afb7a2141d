/*
 * Lists the story-ending button types by uppercase string values. Each value equals its constant
 * name except BACKON, whose value is "BACK_ON", and BROWSE has no counterpart in
 * StoryEndingButtonAction.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

public enum StoryEndingButtonType {
    COMMENT("COMMENT"),
    BOOKMARK("BOOKMARK"),
    BACKON("BACK_ON"),
    SHARE("SHARE"),
    BROWSE("BROWSE");

    private final String value;
    public static final Companion Companion = new Companion();

    StoryEndingButtonType(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {

        private Companion() {
        }

        // Returns the constant with the given value, or null if none matches
        public final StoryEndingButtonType byValue(final String value) {
            for (final StoryEndingButtonType type : StoryEndingButtonType.values()) {
                // The value string is compared, not the constant name, so byValue("BACK_ON")
                // returns BACKON while byValue("BACKON") returns null.
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
