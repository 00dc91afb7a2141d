/*
 * Turns an Episode into a JSON object. The class implements only JsonSerializer, so it plays no
 * part in reading. Scalar fields are written directly, while scenes and authorText are converted
 * to trees by a Gson from GsonModelsKt.createGson.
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

public final class EpisodeSerializer implements JsonSerializer<Episode> {
    @Override
    public JsonElement serialize(Episode episode, Type type, JsonSerializationContext context) {
        // A null episode is written as JSON null.
        if (episode == null) {
            JsonElement result = JsonNull.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(result, "JsonNull.INSTANCE");
            return result;
        } else {
            Gson gson = GsonModelsKt.createGson();
            JsonObject json = new JsonObject();

            // Keys mix snake_case ("cover_image") and camelCase ("episodeEndingText",
            // "signaturePath"), so any reader must use these exact spellings.
            // JsonObject.addProperty stores a null string as JSON null, so text fields that are
            // absent still appear as keys.
            json.addProperty("name", episode.getName());
            json.addProperty("number", episode.getNumber());
            json.addProperty("cover_image", episode.getCoverImage());
            json.addProperty("episodeEndingText", episode.getEpisodeEndingText());
            json.addProperty("signaturePath", episode.getSignaturePath());
            json.add("scenes", gson.toJsonTree(episode.getScenes()));
            json.add("authorText", gson.toJsonTree(episode.getAuthorText()));
            return json;
        }

    }
}
