/*
 * Writes an ImageBubble as a JSON object tagged "bubble_image", using the same keys that
 * ImageBubbleDeserializer reads, so that class can parse this output back. Nested objects go
 * through a Gson from GsonModelsKt.createGson, and the colour goes through HexShorthandKt.toRgba.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.ui.color.HexShorthandKt;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class ImageBubbleSerializer implements JsonSerializer<ImageBubble> {
    @Override
    public JsonElement serialize(ImageBubble imageBubble, Type type, JsonSerializationContext context) {
        // A null bubble becomes JSON null.
        if (imageBubble == null) {
            JsonElement result = JsonNull.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(result, "JsonNull.INSTANCE");
            return result;
        }

        Gson gson = GsonModelsKt.createGson();
        JsonObject json = new JsonObject();
        json.addProperty("type", "bubble_image");
        // addProperty stores a null string as JSON null, so optional fields such as
        // secondary_file_path and url always appear as keys.
        json.addProperty("file_path", imageBubble.getPath());
        json.addProperty("bubble_color", HexShorthandKt.toRgba(imageBubble.getBubbleColor()));
        json.add("position", gson.toJsonTree(imageBubble.getPosition()));
        json.add("name", gson.toJsonTree(imageBubble.getName()));
        json.addProperty("secondary_file_path", imageBubble.getSecondaryPath());
        json.addProperty("secondary_file_type", imageBubble.getSecondaryType());
        json.add("bg", gson.toJsonTree(imageBubble.getBackground()));
        json.add("overlay_action", gson.toJsonTree(imageBubble.getOverlayAction()));
        json.add("voice", gson.toJsonTree(imageBubble.getVoice()));
        // isVibrate and skip are always written as true or false, so when the JSON is read back
        // they always override the defaults the constructors set.
        json.addProperty("isVibrate", Boolean.valueOf(imageBubble.isVibrate()));
        json.addProperty("skip", Boolean.valueOf(imageBubble.getCanSkip()));
        json.addProperty("id", imageBubble.getId());
        json.addProperty("url", imageBubble.getUrl());
        json.addProperty("isEnableUrl", imageBubble.isEnableUrl());
        return json;
    }
}
