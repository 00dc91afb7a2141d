/*
 * Reads id, name and author into Story.Details field by field, then parses the episodes array with
 * a Gson from createGson and puts both into a new Story.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import java.lang.reflect.Type;

public final class StoryDeserializer implements JsonDeserializer<Story> {
    @Override
    public Story deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonObject jsonObject;
        if (json == null || (jsonObject = json.getAsJsonObject()) == null) {
            throw new JsonParseException("jsonObject is null when parsing Story");
        }
        final JsonElement member = JsonMemberKt.getMember(jsonObject, "id");
        final String id;
        // id and name must be present, and each missing key throws JsonParseException; id is
        // checked first.
        if (member == null || (id = member.getAsString()) == null) {
            throw new JsonParseException("id is null when parsing Story");
        }
        final JsonElement member2 = JsonMemberKt.getMember(jsonObject, "name");
        final String name;
        if (member2 == null || (name = member2.getAsString()) == null) {
            throw new JsonParseException("name is null when parsing Story");
        }
        final JsonElement member3 = JsonMemberKt.getMember(jsonObject, "author");
        // author is optional and stays null when its key is absent.
        String author;
        if (member3 != null) {
            author = member3.getAsString();
        }
        else {
            author = null;
        }
        final Story.Details details = new Story.Details(id, name, author);
        final Gson gson = GsonModelsKt.createGson();
        final JsonElement member4 = JsonMemberKt.getMember(jsonObject, "episodes");
        JsonElement episodesArray;
        if (member4 != null) {
            // getAsJsonArray throws IllegalStateException if episodes is present but is not an
            // array.
            episodesArray = member4.getAsJsonArray();
        }
        else {
            episodesArray = null;
        }
        // Gson returns null for a null element, so a story with no episodes key gets null episodes
        // rather than an empty array.
        final Episode[] episodes = gson.fromJson(episodesArray, Episode[].class);
        return new Story(details, episodes);
    }
}
