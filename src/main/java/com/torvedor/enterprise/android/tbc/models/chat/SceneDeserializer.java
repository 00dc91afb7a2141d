/*
 * Builds a Scene from a JSON object. The id and sceneMeta are required, and the transition is
 * optional.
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

public final class SceneDeserializer implements JsonDeserializer<Scene> {
    @Override
    public Scene deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonObject jsonObject;
        if (json == null || (jsonObject = json.getAsJsonObject()) == null) {
            throw new JsonParseException("jsonObject is null when parsing Scene");
        }
        final Gson gson = GsonModelsKt.createGson();
        final JsonElement member = JsonMemberKt.getMember(jsonObject, "id");
        final String id;
        // The id is checked before sceneMeta, so input that lacks both reports the id error.
        if (member == null || (id = member.getAsString()) == null) {
            throw new JsonParseException("id is null when parsing Scene");
        }
        // sceneMeta is required: when Gson returns null, as it does for an absent key, parsing
        // stops with JsonParseException.
        final Scene.SceneMeta sceneMeta = gson.fromJson(JsonMemberKt.getMember(jsonObject, "sceneMeta"), Scene.SceneMeta.class);
        if (sceneMeta == null) {
            throw new JsonParseException("sceneMeta is null when parsing Scene");
        }
        // Optional. When it is null, the Scene constructor's PUSH stays, so
        // {"id":"a","sceneMeta":...} with no transition key gives a PUSH transition.
        final Scene.Transition transition = gson.fromJson(JsonMemberKt.getMember(jsonObject, "transition"), Scene.Transition.class);
        // Conversations are not part of this JSON; the scene starts with none
        final Scene scene = new Scene(id, sceneMeta, new AbstractConversation[0]);
        if (transition != null) {
            scene.setTransition(transition);
        }
        return scene;
    }
}
