/*
 * Writes a TextBubble as a JSON object tagged "text_bubble", or as JsonNull for a null bubble.
 * Nested values go through a fresh Gson from GsonModelsKt.createGson(), and the bubble color goes
 * through HexShorthandKt.toRgba. TextBubbleDeserializer reads the same keys back and applies
 * toArgb to the colors.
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

public final class TextBubbleSerializer implements JsonSerializer<TextBubble> {
    @Override
    public JsonElement serialize(TextBubble bubble, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement json;
        if (bubble == null) {
            json = (JsonElement)JsonNull.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(json, "JsonNull.INSTANCE");
        } else {
            Gson gson = GsonModelsKt.createGson();
            JsonObject jSon = new JsonObject();
            // The tag that TextBubbleDeserializer requires before it reads anything else.
            jSon.addProperty("type", "text_bubble");
            jSon.add("content", gson.toJsonTree(bubble.getContent()));
            // The stored color is converted with toRgba on output, while the deserializer applies
            // toArgb on input. colorUrlString, by contrast, is written without conversion.
            jSon.addProperty("bubble_color", HexShorthandKt.toRgba(bubble.getBubbleColor()));
            jSon.add("position", gson.toJsonTree(bubble.getPosition()));
            jSon.add("name", gson.toJsonTree(bubble.getName()));
            jSon.add("bg", gson.toJsonTree(bubble.getBackground()));
            jSon.add("overlay_action", gson.toJsonTree(bubble.getOverlayAction()));
            jSon.add("voice", gson.toJsonTree(bubble.getVoice()));
            jSon.addProperty("isVibrate", Boolean.valueOf(bubble.isVibrate()));
            // skip is always written, so reading it back restores the flag that the constructor
            // would otherwise reset to false.
            jSon.addProperty("skip", Boolean.valueOf(bubble.getCanSkip()));
            jSon.addProperty("id", bubble.getId());
            jSon.addProperty("url", bubble.getUrl());
            jSon.addProperty("isEnableUrl", bubble.isEnableUrl());
            jSon.addProperty("colorUrlString", bubble.getColorUrlString());
            json = (JsonElement)jSon;
        }

        return json;
    }
}
