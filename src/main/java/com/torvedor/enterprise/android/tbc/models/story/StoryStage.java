/*
 * Two story stages, each carrying a readable text returned by getText() that differs from the
 * constant name.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import java.io.Serializable;

public enum StoryStage implements Serializable {
    RELEASE("Release"),
    COMPLETED("Completed");

    private final String text;

    public final String getText() {
        return text;
    }

    StoryStage(final String text) {
        this.text = text;
    }
}
