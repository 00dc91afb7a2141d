/*
 * Maps Background to and from JSON using the type, file_path and animation keys. Serialization
 * writes only the source and the animation, never the colour. Deserialization builds a Background
 * with an empty colour string. An absent or unusable source becomes an image with a fixed
 * placeholder path, and an absent or unknown animation becomes none. A round trip therefore keeps
 * the source kind and the animation but not the colour.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import java.lang.reflect.Type;

public final class BackgroundSerializer implements JsonDeserializer<Background>, JsonSerializer<Background> {

    @Override
    public JsonElement serialize(Background src, Type typeOfSrc, JsonSerializationContext context) {
        // A null Background becomes JsonNull rather than an empty object.
        if (src == null) {
            return JsonNull.INSTANCE;
        } else {
            JsonObject jsonObject = new JsonObject();
            // A null type writes neither type nor file_path; only animation is written.
            Background.Type type = src.getType();
            if (type instanceof Background.Type.Image) {
                jsonObject.addProperty("type", "image");
                jsonObject.addProperty("file_path", ((Background.Type.Image) type).getPath());
            } else if (type instanceof Background.Type.Video) {
                jsonObject.addProperty("type", "video");
                jsonObject.addProperty("file_path", ((Background.Type.Video) type).getPath());
            }

            // Anything other than FadeIn, including null, is written as none.
            if (src.getAppearanceAnimation() instanceof Background.AppearanceAnimation.FadeIn) {
                jsonObject.addProperty("animation", "fade_in");
            } else {
                jsonObject.addProperty("animation", "none");
            }
            return jsonObject;
        }
    }

    @Override
    public Background deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A non-object element, including JsonNull, makes getAsJsonObject throw before the helpers
        // run.
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;
        Background.Type backgroundType = getBackgroundType(jsonObject);
        Background.AppearanceAnimation backgroundAnimation = getBackgroundAnimation(jsonObject);
        Background background = new Background("", backgroundType, backgroundAnimation);
        background.setType(backgroundType);
        background.setAppearanceAnimation(backgroundAnimation);
        return background;
    }

    private Background.Type getBackgroundType(JsonObject jsonObject) {
        // A null object, a missing type, a missing file_path or an unknown type all reach the
        // image fallback at the end.
        if (jsonObject != null && !jsonObject.isJsonNull()) {
            JsonElement typeElement = JsonMemberKt.getMember(jsonObject, "type");
            String type = typeElement != null ? typeElement.getAsString() : null;
            if (type != null) {
                switch (type) {
                    case "image": {
                        JsonElement pathElement = JsonMemberKt.getMember(jsonObject, "file_path");
                        if (pathElement != null) {
                            // For example, {"type":"image","file_path":"a.png"} gives
                            // Image("a.png"); without file_path it falls through to the fallback.
                            return new Background.Type.Image(pathElement.getAsString());
                        }
                        break;
                    }
                    case "video": {
                        JsonElement pathElement = JsonMemberKt.getMember(jsonObject, "file_path");
                        if (pathElement != null) {
                            return new Background.Type.Video(pathElement.getAsString());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return new Background.Type.Image("some path");
    }

    private Background.AppearanceAnimation getBackgroundAnimation(JsonObject jsonObject) {
        if (jsonObject != null && !jsonObject.isJsonNull()) {
            JsonElement animationElement = JsonMemberKt.getMember(jsonObject, "animation");
            // Only the exact string fade_in selects FadeIn; "FADE_IN" or a missing key gives None.
            if (animationElement != null && "fade_in".equals(animationElement.getAsString())) {
                return new Background.AppearanceAnimation.FadeIn();
            }
        }

        return new Background.AppearanceAnimation.None();
    }

}
