/*
 * Builds a CentralText from a JSON object tagged with mType "central_text", reading the keys that
 * CentralTextSerializer writes. It validates in order (object present, tag, content, then
 * colorUrlString) and throws JsonParseException at the first failure, so no object is built from
 * incomplete input. Nested models and the animation are read through a Gson from
 * GsonModelsKt.createGson. The object is created through the mask constructor, and then animation,
 * isVibrate and skip are applied through setters, the two flags only when their keys are present.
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
import com.torvedor.enterprise.android.tbc.common.utils.ui.color.HexShorthandKt;

import java.lang.reflect.Type;

public final class CentralTextDeserializer implements JsonDeserializer<CentralText> {

    @Override
    public CentralText deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;
        if (jsonObject == null) {
            throw new JsonParseException("jsonObject is null when parsing CentralText");
        }

        JsonElement type = JsonMemberKt.getMember(jsonObject, "mType");
        if (!"central_text".equals(type != null ? type.getAsString() : null))
            throw new JsonParseException("mType is not correct when parsing CentralText");

        Gson gson = GsonModelsKt.createGson();

        JsonElement idElement = JsonMemberKt.getMember(jsonObject, "id");
        String id = idElement != null ? idElement.getAsString() : null;
        // content is required: a missing key gives a null tree, Gson turns that into null, and the
        // check below rejects it.
        Text content = gson.fromJson(jsonObject.get("content"), Text.class);
        if (content == null) {
            throw new JsonParseException("content is null when parsing CentralText");
        }
        Background background = gson.fromJson(jsonObject.get("bg"), Background.class);
        OverlayAction overlayAction = gson.fromJson(jsonObject.get("overlay_action"), OverlayAction.class);
        Voice voice = gson.fromJson(jsonObject.get("voice"), Voice.class);
        // A missing or null animation leaves the field null; which variant a string becomes
        // depends on the adapters registered on this Gson.
        CentralText.Animation animation = gson.fromJson(JsonMemberKt.getMember(jsonObject, "animation"),
                CentralText.Animation.class);

        JsonElement vibrateElement = JsonMemberKt.getMember(jsonObject, "isVibrate");
        // Boxed so that an absent key stays null and leaves the constructed value untouched below.
        Boolean isVibrate = vibrateElement != null ? Boolean.valueOf(vibrateElement.getAsBoolean()) : null;
        JsonElement skipElement = JsonMemberKt.getMember(jsonObject, "skip");
        Boolean canSkip = skipElement != null ? Boolean.valueOf(skipElement.getAsBoolean()) : null;
        JsonElement urlElement = JsonMemberKt.getMember(jsonObject, "url");
        String urlString = urlElement != null ? urlElement.getAsString() : null;
        JsonElement enableUrlElement = JsonMemberKt.getMember(jsonObject, "isEnableUrl");
        Boolean enableUrl = enableUrlElement != null ? Boolean.valueOf(enableUrlElement.getAsBoolean()) : null;

        JsonElement colorElement = JsonMemberKt.getMember(jsonObject, "colorUrlString");
        String colorString = colorElement != null ? colorElement.getAsString() : null;
        // colorUrlString is required and converted by HexShorthandKt.toArgb, and the converted
        // string, not the raw one, is what the object stores; a missing key or a null result
        // aborts the parse.
        String color = colorString != null ? HexShorthandKt.toArgb(colorString) : null;
        if (color == null) {
            throw new JsonParseException("url_color is null when parsing TextBubble");
        }

        // the mask 32 leaves the vibrate flag at its default value
        CentralText centralText = new CentralText(id, content, background, overlayAction, voice, false, urlString,
                enableUrl, color, 32, null);
        // Set even when null, which keeps the field null.
        centralText.setAnimation(animation);
        // A present isVibrate replaces the false chosen through mask 32, and a present skip
        // replaces the true that the CentralText constructor sets.
        if (isVibrate != null) {
            centralText.setVibrate(isVibrate);
        }
        if (canSkip != null) {
            centralText.setCanSkip(canSkip);
        }
        return centralText;
    }
}
