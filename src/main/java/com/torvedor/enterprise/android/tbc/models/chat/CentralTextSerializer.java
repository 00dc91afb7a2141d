/*
 * Writes a CentralText as a JSON object whose mType tag and keys match what
 * CentralTextDeserializer checks and reads. Nested models go through a Gson from
 * GsonModelsKt.createGson, the animation is written as its jsonValue string, and flat fields go
 * through addProperty.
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

public final class CentralTextSerializer implements JsonSerializer<CentralText> {

    @Override
    public JsonElement serialize(CentralText centralText, Type typeOfSrc, JsonSerializationContext context) {
        if (centralText == null) {
            return JsonNull.INSTANCE;
        }
        Gson gson = GsonModelsKt.createGson();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mType", "central_text");
        jsonObject.add("content", gson.toJsonTree(centralText.getContent()));
        jsonObject.add("bg", gson.toJsonTree(centralText.getBackground()));
        jsonObject.add("overlay_action", gson.toJsonTree(centralText.getOverlayAction()));
        jsonObject.add("voice", gson.toJsonTree(centralText.getVoice()));

        CentralText.Animation animation = centralText.getAnimation();
        // The animation key is left out entirely when there is no animation, rather than written
        // as null, and the deserializer then leaves the field null.
        String anim = animation != null ? animation.jsonValue() : null;
        if (anim != null) {
            jsonObject.addProperty("animation", anim);
        }

        // The flags are always written, so reading them back applies them through setters.
        jsonObject.addProperty("isVibrate", Boolean.valueOf(centralText.isVibrate()));
        jsonObject.addProperty("skip", Boolean.valueOf(centralText.getCanSkip()));
        jsonObject.addProperty("id", centralText.getId());
        jsonObject.addProperty("url", centralText.getUrl());
        jsonObject.addProperty("isEnableUrl", centralText.isEnableUrl());
        // This is the stored string, which the deserializer set from toArgb;
        // CentralTextDeserializer requires this key and passes it through toArgb again when
        // reading.
        jsonObject.addProperty("colorUrlString", centralText.getColorUrlString());
        return jsonObject;
    }
}
