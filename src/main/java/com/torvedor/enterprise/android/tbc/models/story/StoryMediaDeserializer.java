/*
 * Builds a StoryMediaItem from one media JSON value by passing the value to createGson as a
 * MediaSealItem and storing the result as the item's value. The key is left null here;
 * StoryMediaItemListDeserializer sets it afterwards.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;

public final class StoryMediaDeserializer implements JsonDeserializer<StoryMediaItem> {
    @Override
    public StoryMediaItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        StoryMediaItem storyMediaItem = new StoryMediaItem();
        storyMediaItem.setValueItem(GsonModelsKt.createGson().fromJson(json, MediaSealItem.class));
        return storyMediaItem;
    }
}
