/*
 * Holds story media by key. The map starts empty, and the getter returns the live map, which the
 * list deserializer fills in place.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import java.io.Serializable;
import java.util.HashMap;

public final class StoryMediaItemList implements Serializable {

    private HashMap<String, StoryMediaItem> mediaMap = new HashMap();

    public final HashMap<String, StoryMediaItem> getMediaMap() {
        return this.mediaMap;
    }

    public final void setMediaMap(HashMap<String, StoryMediaItem> map) {
        this.mediaMap = map;
    }

}
