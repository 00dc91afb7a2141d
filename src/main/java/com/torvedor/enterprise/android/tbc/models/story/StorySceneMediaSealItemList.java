/*
 * Scene media grouped in two levels: the outer map keeps its keys in insertion order, and each
 * inner map holds StorySceneMediaSealItem values by key with no defined order.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class StorySceneMediaSealItemList implements Serializable {
    private LinkedHashMap<String, HashMap<String, StorySceneMediaSealItem>> mediaMap = new LinkedHashMap();

    public final LinkedHashMap<String, HashMap<String, StorySceneMediaSealItem>> getMediaMap() {
        return this.mediaMap;
    }

    public final void setMediaMap(LinkedHashMap<String, HashMap<String, StorySceneMediaSealItem>> map) {
        this.mediaMap = map;
    }

}
