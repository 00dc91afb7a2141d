/*
 * Writes a CentralImage as a JSON object under the keys CentralImageDeserializer reads, tagged
 * with mType "central_image" so that deserializer accepts it back. Nested models go through a Gson
 * from GsonModelsKt.createGson, and flat fields go through addProperty.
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

/**
 * JsonSerializer for serializing CentralImage Model object
 */
public final class CentralImageSerializer implements JsonSerializer<CentralImage> {

    @Override
    public JsonElement serialize(CentralImage image, Type typeOfSrc, JsonSerializationContext context) {
        // A null image becomes JSON null instead of an empty object.
        if (image == null) {
            return JsonNull.INSTANCE;
        }
        Gson gson = GsonModelsKt.createGson();
        JsonObject jsonObject = new JsonObject();

        // The tag must match the literal the deserializer checks, or reading this output back
        // fails.
        jsonObject.addProperty("mType", "central_image");
        jsonObject.addProperty("file_path", image.getPath());
        jsonObject.add("bg", gson.toJsonTree(image.getBackground()));
        jsonObject.add("overlay_action", gson.toJsonTree(image.getOverlayAction()));
        jsonObject.add("voice", gson.toJsonTree(image.getVoice()));
        // Both flags are always written, so on reading they are applied through the deserializer's
        // setters rather than left at defaults.
        jsonObject.addProperty("isVibrate", Boolean.valueOf(image.isVibrate()));
        jsonObject.addProperty("skip", Boolean.valueOf(image.getCanSkip()));
        jsonObject.addProperty("id", image.getId());
        // addProperty turns a null String or Boolean into JsonNull, so a missing url or
        // isEnableUrl is kept as an explicit null entry.
        jsonObject.addProperty("url", image.getUrl());
        jsonObject.addProperty("isEnableUrl", image.isEnableUrl());

        return jsonObject;
    }
}
