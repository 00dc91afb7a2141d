/*
 * Immutable, serializable holder for a warning's key, image string and localized name, all set
 * once in the constructor; its display text comes from the name item.
 */
package com.torvedor.enterprise.android.tbc.models.warning;

import com.torvedor.enterprise.android.tbc.models.config.ConfigNameItem;

import java.io.Serializable;

public final class WarningItem implements Serializable {
    private final String key;

    private final String image;

    private final ConfigNameItem name;

    public WarningItem(String key, String image, ConfigNameItem name) {
        this.key = key;
        this.image = image;
        this.name = name;
    }

    public final String getKey() {
        return key;
    }

    public final String getImage() {
        return image;
    }

    public final ConfigNameItem getName() {
        return name;
    }

    /**
     * Delegates to the name item, so a null name passed to the constructor makes this throw
     * NullPointerException.
     */
    public final String getTextForDisplay() {
        return name.getTextForDisplay();
    }
}
