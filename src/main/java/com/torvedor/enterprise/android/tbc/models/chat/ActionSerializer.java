/*
 * Converts Action values to and from JSON objects tagged by a type key. Serialization writes a
 * nested text object or a file_path string, plus the type. Deserialization reads the type and
 * builds the matching Action. If the input is missing, malformed in a way that returns null, or of
 * an unknown type, it falls back to an empty text action. Nested Text objects go through a fresh
 * Gson from createGson rather than the context passed in.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import java.lang.reflect.Type;

public final class ActionSerializer implements JsonDeserializer<Action>, JsonSerializer<Action> {

    @Override
    public JsonElement serialize(Action src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        Gson gson = GsonModelsKt.createGson();
        // A null source yields an empty JSON object, not JsonNull.
        if (src != null) {
            String type;
            if (src instanceof Action.Text) {
                type = "text";
                jsonObject.add("text", gson.toJsonTree(((Action.Text) src).getText()));
            } else if (src instanceof Action.Image) {
                type = "image";
                jsonObject.addProperty("file_path", ((Action.Image) src).getPath());
            } else if (src instanceof Action.Video) {
                type = "video";
                jsonObject.addProperty("file_path", ((Action.Video) src).getPath());
            } else {
                // Unreachable with the three nested subclasses, since Action cannot be extended
                // anywhere else.
                throw new IllegalStateException("Impossible Happen");
            }
            // The type key is added after the payload, so it comes last in the written object.
            jsonObject.addProperty("type", type);
        }
        return jsonObject;
    }

    @Override
    public Action deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws if the element is not an object, for example a bare string or
        // JsonNull; only a Java null skips parsing.
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;
        if (jsonObject != null) {
            JsonElement typeElement = JsonMemberKt.getMember(jsonObject, "type");
            String type = typeElement != null ? typeElement.getAsString() : null;
            if (type != null) {
                switch (type) {
                    case "text": {
                        Text text = GsonModelsKt.createGson().fromJson(JsonMemberKt.getMember(jsonObject, "text"), Text.class);
                        // A missing text member makes fromJson return null, which falls through to
                        // the default below.
                        if (text != null) {
                            return new Action.Text(text);
                        }
                        break;
                    }
                    case "image": {
                        JsonElement pathElement = JsonMemberKt.getMember(jsonObject, "file_path");
                        String path = pathElement != null ? pathElement.getAsString() : null;
                        if (path != null) {
                            return new Action.Image(path);
                        }
                        break;
                    }
                    case "video": {
                        JsonElement pathElement = JsonMemberKt.getMember(jsonObject, "file_path");
                        String path = pathElement != null ? pathElement.getAsString() : null;
                        if (path != null) {
                            JsonElement loopElement = jsonObject.get("loop");
                            // loop defaults to false when the key is absent.
                            boolean loop = loopElement != null ? loopElement.getAsBoolean() : false;
                            return new Action.Video(path, loop);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Fallback for every unmatched case: a text action around an empty string, so this method
        // returns an Action rather than null.
        return new Action.Text(new Text("", null, null, null, null, 30, null));
    }
}
