/*
 * Four story statuses, each carrying a text returned by getText() that is the capitalized form of
 * its constant name, e.g. DELETED gives "Deleted".
 */
package com.torvedor.enterprise.android.tbc.models.story;

import java.io.Serializable;

public enum StoryStatus implements Serializable {
    DRAFT("Draft"),
    ACTIVE("Active"),
    INACTIVE("Inactive"),
    DELETED("Deleted");

    private final String text;

    public final String getText() {
        return text;
    }

    StoryStatus(final String text) {
        this.text = text;
    }
}
