/*
 * Converts Text to and from JSON using the keys value, font_size, font_style and text_color.
 * serialize writes value, size and style through a fresh Gson and adds text_color only when
 * HexShorthandKt.toRgba yields a result; the animation is not written. deserialize requires value,
 * starts from a Text with every default applied, and then overrides size, style and color only
 * when the JSON supplies them.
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

public final class TextSerializer implements JsonDeserializer<com.torvedor.enterprise.android.tbc.models.chat.Text>, JsonSerializer<com.torvedor.enterprise.android.tbc.models.chat.Text> {
    @Override
    public JsonElement serialize(final com.torvedor.enterprise.android.tbc.models.chat.Text text, final Type typeOfSrc, final JsonSerializationContext context) {
        JsonElement json;
        if (text == null) {
            json = (JsonElement)JsonNull.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(json, "JsonNull.INSTANCE");
        } else {
            JsonObject jSon = new JsonObject();
            Gson gson = GsonModelsKt.createGson();
            jSon.addProperty("value", text.getValue());
            jSon.add("font_size", gson.toJsonTree(text.getFontSize()));
            jSon.add("font_style", gson.toJsonTree(text.getStyle()));
            // A null color, or a null conversion result, leaves text_color out instead of writing
            // a JSON null.
            String textColor = text.getTextColor();
            String color;
            if (textColor != null) {
                color = HexShorthandKt.toRgba(textColor);
            } else {
                color = null;
            }

            if (color != null) {
                jSon.addProperty("text_color", color);
            }

            json = (JsonElement)jSon;
        }

        return json;
    }

    @Override
    public com.torvedor.enterprise.android.tbc.models.chat.Text deserialize(JsonElement e, final Type type, final JsonDeserializationContext context) {
        JsonObject jsonObject;
        JsonElement member;
        String stringValue;
        if (e != null) {
            jsonObject = e.getAsJsonObject();
            if (jsonObject != null) {
                // value is the only required member, and a missing one throws before any Text is
                // created.
                member = JsonMemberKt.getMember(jsonObject, "value");
                stringValue = null;
                if (member != null) {
                    stringValue = member.getAsString();
                }

                if (stringValue == null) {
                    throw new JsonParseException("value is null when parsing Text");
                } else {
                    // Mask 30 sets bits 2, 4, 8 and 16, so the new Text starts with size REGULAR,
                    // color "#ffffff", no style and animation LINE, and none of the nulls passed
                    // here are stored.
                    com.torvedor.enterprise.android.tbc.models.chat.Text text = new com.torvedor.enterprise.android.tbc.models.chat.Text(stringValue, null, null, null, null, 30, null);
                    Gson gson = GsonModelsKt.createGson();
                    stringValue = null;
                    // A missing font_size or font_style makes Gson return null, and the
                    // constructor's default then stays in place.
                    com.torvedor.enterprise.android.tbc.models.chat.Text.Size size = gson.fromJson(JsonMemberKt.getMember(jsonObject, "font_size"), com.torvedor.enterprise.android.tbc.models.chat.Text.Size.class);
                    com.torvedor.enterprise.android.tbc.models.chat.Text.Style style = gson.fromJson(JsonMemberKt.getMember(jsonObject, "font_style"), com.torvedor.enterprise.android.tbc.models.chat.Text.Style.class);
                    member = JsonMemberKt.getMember(jsonObject, "text_color");
                    if (member != null) {
                        stringValue = member.getAsString();
                    }

                    String color;
                    if (stringValue != null) {
                        // The JSON color goes through toArgb, while serialize uses toRgba; a null
                        // result keeps the default "#ffffff".
                        color = HexShorthandKt.toArgb(stringValue);
                    } else {
                        color = null;
                    }

                    if (color != null) {
                        text.setTextColor(color);
                    }

                    if (size != null) {
                        text.setFontSize(size);
                    }

                    if (style != null) {
                        text.setStyle(style);
                    }

                    return text;
                }
            } else {
                throw new JsonParseException("jsonObject is null when parsing Text");
            }
        } else {
            throw new JsonParseException("jsonObject is null when parsing Text");
        }
    }
}
