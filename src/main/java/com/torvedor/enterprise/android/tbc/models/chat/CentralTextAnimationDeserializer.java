/*
 * Converts a CentralText.Animation to and from a single JSON string, using each variant's
 * jsonValue when writing and matching the same four strings when reading. Unlike the companion's
 * byValue, reading never returns null.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * JsonSerializer/JsonDeserializer for serialize/deserialize [CentralText.Animation]
 */
public final class CentralTextAnimationDeserializer implements JsonDeserializer<CentralText.Animation>,
        JsonSerializer<CentralText.Animation> {

    @Override
    public JsonElement serialize(CentralText.Animation animation, Type typeOfSrc, JsonSerializationContext context) {
        if (animation == null) {
            return JsonNull.INSTANCE;
        }
        // A Translate with a Position other than LEFT or RIGHT throws here through jsonValue.
        return new JsonPrimitive(animation.jsonValue());
    }

    @Override
    public CentralText.Animation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Starting from an empty string lets a JSON null or a null element fall through the switch
        // to the default branch instead of failing on getAsString.
        String value = "";
        if (json != null && !json.isJsonNull()) {
            value = json.getAsString();
        }
        switch (value) {
            case "line":
                return new CentralText.Animation.Line();
            case "typewriter":
                return new CentralText.Animation.Word();
            case "move_left":
                return new CentralText.Animation.Translate(Position.LEFT);
            case "move_right":
                return new CentralText.Animation.Translate(Position.RIGHT);
            default:
                // Unknown strings, including the empty string used for null input, become a left
                // Translate: for example, "fade" reads as a left Translate and is written back as
                // "move_left".
                return new CentralText.Animation.Translate(Position.LEFT);
        }
    }


}
