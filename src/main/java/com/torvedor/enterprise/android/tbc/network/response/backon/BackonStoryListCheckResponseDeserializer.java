/*
 * Gson deserializer that turns a flat JSON object of keys to booleans into a
 * BackonStoryListCheckResponse by copying each pair into its map; for example {"a":true,"b":false}
 * yields a→true and b→false.
 */
package com.torvedor.enterprise.android.tbc.network.response.backon;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public final class BackonStoryListCheckResponseDeserializer implements JsonDeserializer<BackonStoryListCheckResponse> {

    @Override
    public BackonStoryListCheckResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;

        // A null element is rejected here, while an element that is not an object already throws
        // inside getAsJsonObject.
        if (jsonObject == null) {
            throw new JsonParseException("jsonObject is null when parsing BookmarkedStoryListCheckResponse");
        }

        BackonStoryListCheckResponse backonStoryListCheckResponse = new BackonStoryListCheckResponse();

        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();

            try {
                backonStoryListCheckResponse.getBackonedMap().put(key, entry.getValue().getAsBoolean());
            } catch (UnsupportedOperationException e) {
                throw new JsonParseException(
                    "value is not of Boolean type when parsing BookmarkedStoryListCheckResponse for key " + key
                );
            }
        }

        return backonStoryListCheckResponse;
    }
}
