/*
 * Parses a scene media item by first trying SingleSizeMedia and falling back to MultiSizeMedia
 * only when that first parse returns null.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;

public final class StorySceneMediaSealItemDeserializer implements JsonDeserializer<StorySceneMediaSealItem> {

    @Override
    public StorySceneMediaSealItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        StorySceneMediaSealItem result = null;
        // Both attempts use a fresh Gson from createGson, so the passed context is not used and
        // the adapters depend on createGson.
        result = (StorySceneMediaSealItem) GsonModelsKt.createGson().fromJson(json, SingleSizeMedia.class);
        if (result == null) {
            result = (StorySceneMediaSealItem) GsonModelsKt.createGson().fromJson(json, MultiSizeMedia.class);
        }
        return result;
    }
}
