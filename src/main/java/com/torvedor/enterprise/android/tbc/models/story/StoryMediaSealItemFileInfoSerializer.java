/*
 * Writes a FileInfo as a flat object with url, size and checksum members, and maps a null FileInfo
 * to JSON null.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final public class StoryMediaSealItemFileInfoSerializer implements JsonSerializer<FileInfo> {
    @Override
    public JsonElement serialize(FileInfo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement result;
        if (src == null) {
            result = JsonNull.INSTANCE;
        } else {
            JsonObject jsonObject = new JsonObject();
            // The members are added in a fixed order (url, size, checksum), and that insertion
            // order is kept in the resulting JsonObject.
            jsonObject.addProperty("url", src.getUrl());
            jsonObject.addProperty("size", src.getSize());
            jsonObject.addProperty("checksum", src.getChecksum());
            result = jsonObject;
        }
        return result;
    }
}
