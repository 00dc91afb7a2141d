/*
 * Immutable story category, built either by Gson from the key, image and name members or through
 * the constructor. The display text is not stored but is read from the ConfigNameItem on every
 * call.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.models.config.ConfigNameItem;

import java.io.Serializable;

/**
 * This data entity class represents the property of the category
 * of a specific story.
 */
public final class StoryCategoryItem implements Serializable {

    @SerializedName("key")
    private final String key;
    @SerializedName("image")
    private final String image;
    @SerializedName("name")
    private final ConfigNameItem name;

    public StoryCategoryItem(String key, String image, ConfigNameItem name) {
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

    /**
     * This throws NullPointerException when name was absent from the JSON or was passed to the
     * constructor as null.
     */
    public final String getTextForDisplay() {
        return name.getTextForDisplay();
    }
}
