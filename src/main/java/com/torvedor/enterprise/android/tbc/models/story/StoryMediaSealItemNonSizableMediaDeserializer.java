package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public final class StoryMediaSealItemNonSizableMediaDeserializer implements JsonDeserializer<NonSizableMedia> {
    /**
     * Wraps the element's JSON text, as given, in a NonSizableMedia; nothing is checked.
     */
    @Override
    public NonSizableMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String type = json.toString();

        return new NonSizableMedia(type);
    }
}
