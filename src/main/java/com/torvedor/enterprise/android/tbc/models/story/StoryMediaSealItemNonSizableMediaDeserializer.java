/*
 * Reads a NonSizableMedia from the link member of an object, the reverse of
 * StoryMediaSealItemNonSizableMediaSerializer.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public final class StoryMediaSealItemNonSizableMediaDeserializer implements JsonDeserializer<NonSizableMedia> {
    /**
     * Wraps the object's "link" member in a NonSizableMedia; nothing is checked.
     */
    @Override
    public NonSizableMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // For example {"link":"u"} gives NonSizableMedia("u"), and any other members of the object
        // are ignored.
        String link = json.getAsJsonObject().get(NonSizableMedia.KEY_LINK).getAsString();

        return new NonSizableMedia(link);
    }
}
