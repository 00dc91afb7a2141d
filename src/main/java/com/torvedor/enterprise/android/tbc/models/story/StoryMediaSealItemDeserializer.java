/*
 * Chooses the concrete media class for a MediaSealItem from the member names of the JSON object.
 * Both parses use a fresh Gson from createGson rather than the passed context.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;

public final class StoryMediaSealItemDeserializer implements JsonDeserializer<MediaSealItem> {

    @Override
    public MediaSealItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        MediaSealItem result = null;
        JsonObject key = json.getAsJsonObject();
        if (key != null) {
            // An empty object such as {} yields null rather than an empty media.
            if (key.size() <= 0) {
                    result = null;
                }
            else if (key.keySet().contains("link")) {

                result =
                        GsonModelsKt.createGson().fromJson(json, NonSizableMedia.class);
            } else {

                result =
                        GsonModelsKt.createGson().fromJson(json, SizableMedia.class);
            }
        }
        return result;
    }
}
