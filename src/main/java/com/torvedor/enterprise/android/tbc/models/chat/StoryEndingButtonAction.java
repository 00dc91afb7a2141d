/*
 * Lists the actions a story-ending button can carry. Each is tied to a lowercase string, such as
 * "add-comment", that byValue maps back to its constant.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

public enum StoryEndingButtonAction {
    COMMENT("add-comment"),
    BOOKMARK("bookmark"),
    BACKON("backon"),
    SHARE("share");

    private final String value;
    public static final Companion Companion = new Companion();

    StoryEndingButtonAction(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {

        private Companion() {
        }

        // Returns the constant with the given value, or null if none matches
        public final StoryEndingButtonAction byValue(final String value) {
            for (final StoryEndingButtonAction action : StoryEndingButtonAction.values()) {
                // The match is exact and case-sensitive: "add-comment" returns COMMENT, while
                // "COMMENT" or null returns null.
                if (action.getValue().equals(value)) {
                    return action;
                }
            }
            return null;
        }
    }
}
