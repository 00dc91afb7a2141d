/*
 * Writes a NonSizableMedia as the one-member object {"link": value}, which is the shape that
 * StoryMediaSealItemDeserializer's link check and the link deserializer read back. A null media
 * becomes JSON null.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final public class StoryMediaSealItemNonSizableMediaSerializer implements JsonSerializer<NonSizableMedia> {


    @Override
    public JsonElement serialize(NonSizableMedia src, Type typeOfSrc, JsonSerializationContext context) {

        JsonElement result;
        if (src == null) {
            result = JsonNull.INSTANCE;
        } else {
            JsonObject jsonObject = new JsonObject();
            // Only the link is written, and getLink's value goes in unchanged.
            jsonObject.addProperty("link", src.getLink());
            result = jsonObject;
        }

        return result;
    }
}
