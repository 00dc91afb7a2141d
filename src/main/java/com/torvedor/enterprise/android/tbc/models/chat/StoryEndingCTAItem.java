/*
 * Describes one call-to-action button at the end of a story, read by Gson from the icon, action
 * and name keys, with its display text taken from the ConfigNameItem.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.models.config.ConfigNameItem;

public final class StoryEndingCTAItem {
    @SerializedName("icon")
    private final String icon;
    @SerializedName("action")
    private final String action;
    @SerializedName("name")
    private final ConfigNameItem name;

    public StoryEndingCTAItem(final String icon, final String action, final ConfigNameItem name) {
        this.icon = icon;
        this.action = action;
        this.name = name;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getAction() {
        return this.action;
    }

    public final ConfigNameItem getName() {
        return this.name;
    }

    /**
     * Delegates to name, so a null name makes this throw NullPointerException.
     */
    public final String getTextForDisplay() {
        return this.name.getTextForDisplay();
    }
}
