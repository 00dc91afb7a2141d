/*
 * Converts EndingTextBubble objects to and from a JSON object tagged with type
 * "ending_text_bubble". serialize writes the tag along with content, bubble_color, position and
 * name. deserialize checks the tag first, then rebuilds the bubble from the same keys, and throws
 * JsonParseException when the object, tag, content, colour or position is missing. Nested values
 * go through a Gson from GsonModelsKt.createGson, not through the context Gson passes in. The
 * colour is written with HexShorthandKt.toRgba and read with toArgb, so a round trip keeps the
 * colour only while those two conversions stay inverse.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;
import com.torvedor.enterprise.android.tbc.common.utils.ui.color.HexShorthandKt;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class EndingTextBubbleSerializer implements JsonDeserializer<EndingTextBubble>, JsonSerializer<EndingTextBubble> {
    @Override
    public JsonElement serialize(EndingTextBubble endingTextBubble, Type type, JsonSerializationContext context) {
        // A null bubble is written as JSON null, not as an empty object, so the field stays
        // present but holds null.
        if (endingTextBubble == null) {
            JsonElement result = JsonNull.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(result, "JsonNull.INSTANCE");
            return result;
        }

        Gson gson = GsonModelsKt.createGson();
        JsonObject json = new JsonObject();
        // This tag is the exact string deserialize demands; changing it in one method and not the
        // other makes every serialized bubble fail to parse.
        json.addProperty("type", "ending_text_bubble");
        json.add("content", gson.toJsonTree(endingTextBubble.getContent()));
        json.addProperty("bubble_color", HexShorthandKt.toRgba(endingTextBubble.getBubbleColor()));
        json.add("position", gson.toJsonTree(endingTextBubble.getPosition()));
        json.add("name", gson.toJsonTree(endingTextBubble.getName()));
        return json;
    }

    @Override
    public EndingTextBubble deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        EndingTextBubble endingTextBubble;
        // Gson's getAsJsonObject throws IllegalStateException for a non-object element such as an
        // array, so that case fails before the check below; only a null element takes the
        // JsonParseException path.
        JsonObject jsonObject = jsonElement != null ? jsonElement.getAsJsonObject() : null;
        if (jsonObject == null) {
            throw new JsonParseException("jsonObject is null when parsing TextBubble");
        }
        // The member is looked up twice, once to test presence and once to read it as a string. A
        // missing "type" yields null, which fails the comparison below.
        String type2 = JsonMemberKt.getMember(jsonObject, "type") != null ? (JsonMemberKt.getMember(jsonObject, "type")).getAsString() : null;
        if (!Intrinsics.areEqual(type2, "ending_text_bubble")) {
            throw new JsonParseException("type is not correct when parsing EndingTextBubble");
        }

        Gson gson = GsonModelsKt.createGson();
        // Gson's fromJson returns null for a null element, so an absent "content" key ends in the
        // check below.
        Text content = gson.fromJson(JsonMemberKt.getMember(jsonObject, "content"), Text.class);
        if (content == null) {
            throw new JsonParseException("content is null when parsing EndingTextBubble");
        }

        // The colour is converted only when the key exists; a missing key leaves null and ends in
        // JsonParseException.
        String bubbleColor = JsonMemberKt.getMember(jsonObject, "bubble_color") != null ? HexShorthandKt.toArgb(((JsonElement) JsonMemberKt.getMember(jsonObject, "bubble_color")).getAsString()) : null;
        if (bubbleColor == null) {
            throw new JsonParseException("bubble_color is null when parsing EndingTextBubble");
        }

        Position position = gson.fromJson(JsonMemberKt.getMember(jsonObject, "position"), Position.class);
        if (position == null) {
            throw new JsonParseException("position is null when parsing EndingTextBubble");
        }

        // A missing name is not reported with JsonParseException like the other fields; the Kotlin
        // null check on the next line throws a NullPointerException instead.
        Text name = gson.fromJson(JsonMemberKt.getMember(jsonObject, "name"), Text.class);
        Intrinsics.checkNotNullExpressionValue(name, "name");
        // The constructor takes name before bubbleColor and position, which is not the order of
        // the JSON keys.
        endingTextBubble = new EndingTextBubble(content, name, bubbleColor, position);
        return endingTextBubble;
    }
}
