/*
 * Rebuilds an ImageBubble from a JSON object tagged "bubble_image". After the tag check, it reads
 * file_path, bubble_color and position as required fields and throws JsonParseException when any
 * of them is missing. Every other key is optional and becomes null when absent. Nested objects are
 * parsed by a Gson from GsonModelsKt.createGson. The bubble is built with vibration defaulted off,
 * and the optional isVibrate and skip values are applied through setters afterwards, so an absent
 * key leaves the value the constructors set.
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

import kotlin.jvm.internal.Intrinsics;

public final class ImageBubbleDeserializer implements JsonDeserializer<ImageBubble> {
    @Override
    public ImageBubble deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        ImageBubble imageBubble;
        JsonObject jsonObject = jsonElement != null ? jsonElement.getAsJsonObject() : null;
        if (jsonObject == null) {
            throw new JsonParseException("jsonObject is null when parsing ImageBubble");
        }
        // A missing or different tag rejects the object before any other field is read.
        String type2 = JsonMemberKt.getMember(jsonObject, "type") != null ? (JsonMemberKt.getMember(jsonObject, "type")).getAsString() : null;
        if (!Intrinsics.areEqual(type2, "bubble_image")) {
            throw new JsonParseException("type is not correct when parsing ImageBubble");
        }

        Gson gson = GsonModelsKt.createGson();
        // id is optional and may stay null.
        String id = JsonMemberKt.getMember(jsonObject, "id") != null ? (JsonMemberKt.getMember(jsonObject, "id")).getAsString() : null;
        String path = JsonMemberKt.getMember(jsonObject, "file_path") != null ? (JsonMemberKt.getMember(jsonObject, "file_path")).getAsString() : null;
        if (path == null) {
            throw new JsonParseException("file_path is null when parsing ImageBubble");
        }

        // bubble_color goes through HexShorthandKt.toArgb, the counterpart of the toRgba call in
        // ImageBubbleSerializer.
        String bubbleColor = JsonMemberKt.getMember(jsonObject, "bubble_color") != null ? HexShorthandKt.toArgb(((JsonElement) JsonMemberKt.getMember(jsonObject, "bubble_color")).getAsString()) : null;
        if (bubbleColor == null) {
            throw new JsonParseException("bubble_color is null when parsing ImageBubble");
        }

        Position position = gson.fromJson(JsonMemberKt.getMember(jsonObject, "position"), Position.class);
        if (position == null) {
            throw new JsonParseException("position is null when parsing ImageBubble");
        }

        // name is optional: Gson returns null for an absent element, and no check follows.
        NameText name = gson.fromJson(JsonMemberKt.getMember(jsonObject, "name"), NameText.class);
        String secondaryPath = JsonMemberKt.getMember(jsonObject, "secondary_file_path") != null ? (JsonMemberKt.getMember(jsonObject, "secondary_file_path")).getAsString() : null;
        String secondaryType = JsonMemberKt.getMember(jsonObject, "secondary_file_type") != null ? (JsonMemberKt.getMember(jsonObject, "secondary_file_type")).getAsString() : null;
        // These three fields are read with jsonObject.get, not JsonMemberKt.getMember. An absent
        // key gives a null element, and Gson turns it into a null field.
        Background background = gson.fromJson(jsonObject.get("bg"), Background.class);
        OverlayAction overlayAction = gson.fromJson(jsonObject.get("overlay_action"), OverlayAction.class);
        Voice voice = gson.fromJson(jsonObject.get("voice"), Voice.class);
        // These Booleans are boxed so that null can mean "key absent" and be told apart from
        // false.
        Boolean needVibration = JsonMemberKt.getMember(jsonObject, "isVibrate") != null ? Boolean.valueOf((JsonMemberKt.getMember(jsonObject, "isVibrate")).getAsBoolean()) : null;
        Boolean canSkip = JsonMemberKt.getMember(jsonObject, "skip") != null ? Boolean.valueOf((JsonMemberKt.getMember(jsonObject, "skip")).getAsBoolean()) : null;
        String url = JsonMemberKt.getMember(jsonObject, "url") != null ? (JsonMemberKt.getMember(jsonObject, "url")).getAsString() : null;
        Boolean enableUrl = JsonMemberKt.getMember(jsonObject, "isEnableUrl") != null ? Boolean.valueOf((JsonMemberKt.getMember(jsonObject, "isEnableUrl")).getAsBoolean()) : null;
        // Mask 1024 forces isVibrate to false, so the false literal passed beside it has no
        // effect. The real flag is set just below, and only when the JSON carried one.
        // secondaryType comes before secondaryPath here, matching the order of the ImageBubble
        // constructor.
        imageBubble = new ImageBubble(id, path, secondaryType, secondaryPath, name, background, overlayAction, bubbleColor, position, voice, false, url, enableUrl, 1024, null);
        if (needVibration != null) imageBubble.setVibrate(needVibration.booleanValue());
        // canSkip has no constructor parameter. It is set only when "skip" was present; otherwise
        // it keeps the value the superclass constructor left.
        if (canSkip != null) imageBubble.setCanSkip(canSkip.booleanValue());

        return imageBubble;
    }
}
