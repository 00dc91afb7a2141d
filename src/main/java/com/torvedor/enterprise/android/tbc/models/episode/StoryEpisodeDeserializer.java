/*
 * Turns a JSON object into a StoryEpisode for Gson, first requiring a non-null uuid member and
 * then mapping the whole object with a separate Gson instance that can read MediaSealItem values.
 * Null input or a missing uuid is reported as JsonParseException.
 */
package com.torvedor.enterprise.android.tbc.models.episode;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemDeserializer;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class StoryEpisodeDeserializer implements JsonDeserializer<StoryEpisode> {
    @Override
    public StoryEpisode deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonElement member;
        if (json != null) {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject != null) {
                member = JsonMemberKt.getMember(jsonObject, "uuid");
                // A uuid key that is absent or holds JSON null rejects the whole episode; the
                // message names StoryInfo, not StoryEpisode.
                if (member == null || member.isJsonNull()) {
                    throw new JsonParseException("uuid is null when parsing StoryInfo");
                } else {
                    // Builds a new Gson on each call instead of using context, whose adapter for
                    // StoryEpisode may be this class and would recurse; only the MediaSealItem
                    // adapter registered here applies to nested fields.
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter((Type) MediaSealItem.class, new StoryMediaSealItemDeserializer());
                    Object episode = builder.create().fromJson(jsonObject, StoryEpisode.class);
                    Intrinsics.checkExpressionValueIsNotNull(episode, "GsonBuilder().registerTy\u2026StoryEpisode::class.java)");
                    return (StoryEpisode) episode;
                }
            }
        }
        // Reached when json is null; a non-object element throws IllegalStateException from
        // getAsJsonObject before getting here.
        throw new JsonParseException("jsonObject is null when parsing StoryEpisode");
    }
}
