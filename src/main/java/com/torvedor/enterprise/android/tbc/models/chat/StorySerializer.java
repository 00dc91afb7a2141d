/*
 * Converts a Story to JSON by hand, and a null story becomes JsonNull. Otherwise the object gets
 * id, name and author from story.getDetails(), plus an episodes tree. Only these four properties
 * are written, so any other Story field is left out of the output.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class StorySerializer implements JsonSerializer<Story> {
    @Override
    public JsonElement serialize(Story story, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement json;
        if (story == null) {
            json = (JsonElement)JsonNull.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(json, "JsonNull.INSTANCE");
        } else {
            // Episodes are serialized with a separate Gson from GsonModelsKt.createGson() rather
            // than the passed context, so the adapters registered on that Gson decide their shape.
            Gson gson = GsonModelsKt.createGson();
            JsonObject jSon = new JsonObject();
            jSon.addProperty("id", story.getDetails().getId());
            jSon.addProperty("name", story.getDetails().getName());
            jSon.addProperty("author", story.getDetails().getAuthor());
            jSon.add("episodes", gson.toJsonTree(story.getEpisodes()));
            json = (JsonElement)jSon;
        }

        return json;
    }
}
