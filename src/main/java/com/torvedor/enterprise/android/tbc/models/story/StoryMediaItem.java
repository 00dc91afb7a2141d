/*
 * Mutable pair of a media key and its parsed MediaSealItem, both set by deserializers after
 * construction; either stays null until it is set.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import java.io.Serializable;

public final class StoryMediaItem implements Serializable {
    private String keyString;
    private MediaSealItem valueItem;

    public final String getKeyString() {
        return keyString;
    }

    public final void setKeyString(String key) {
        keyString = key;
    }

    public final MediaSealItem getValueItem() {
        return valueItem;
    }

    public final void setValueItem(MediaSealItem item) {
        valueItem = item;
    }

}
