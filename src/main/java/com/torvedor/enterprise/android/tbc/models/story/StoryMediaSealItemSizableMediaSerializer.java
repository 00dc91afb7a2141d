/*
 * Writes a SizableMedia as an object with one string member per MediaSize, using each size's value
 * as the member name so that StoryMediaSealItemSizableMediaDeserializer can read it back. A null
 * media becomes JSON null.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final public class StoryMediaSealItemSizableMediaSerializer implements JsonSerializer<SizableMedia> {
    @Override
    public JsonElement serialize(SizableMedia src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement result;
        if (src == null) {
            result = JsonNull.INSTANCE;
        } else {
            JsonObject jsonObject = new JsonObject();
            // A size missing from the map makes get return null, and addProperty stores that as a
            // JsonNull member. Empty strings from the deserializer are written back as "".
            jsonObject.addProperty(MediaSize.SMALL.getValue(), src.getSizeMap().get(MediaSize.SMALL));
            jsonObject.addProperty(MediaSize.MEDIUM.getValue(), src.getSizeMap().get(MediaSize.MEDIUM));
            jsonObject.addProperty(MediaSize.LARGE.getValue(), src.getSizeMap().get(MediaSize.LARGE));
            jsonObject.addProperty(MediaSize.THUMBNAIL.getValue(), src.getSizeMap().get(MediaSize.THUMBNAIL));
            result = jsonObject;
        }
        return result;
    }
}
