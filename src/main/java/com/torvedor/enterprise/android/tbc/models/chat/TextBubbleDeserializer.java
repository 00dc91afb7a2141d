/*
 * Builds a TextBubble from a JSON object tagged with type "text_bubble". After checking the tag,
 * it reads the required content, bubble_color, position and colorUrlString, throwing
 * JsonParseException as soon as one is missing or yields null, and it reads the remaining members
 * as optional. Nested objects are parsed by a fresh Gson from GsonModelsKt.createGson(), not by
 * the passed context. The vibration and skip flags are set on the bubble after construction,
 * because the constructor starts both at false.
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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TextBubbleDeserializer implements JsonDeserializer<TextBubble> {
    @Override
    public TextBubble deserialize(final JsonElement e, final Type type, final JsonDeserializationContext context) {
        JsonObject jsonObject;
        JsonElement member;
        Boolean isVibrate;
        boolean flag;
        if (e != null) {
            jsonObject = e.getAsJsonObject();
            if (jsonObject != null) {
                member = JsonMemberKt.getMember(jsonObject, "type");
                // A missing type fails here just as a different value does; for example,
                // "image_bubble" is rejected before any other member is read.
                if (!Intrinsics.areEqual(member != null ? member.getAsString() : null, "text_bubble")) {
                    throw new JsonParseException("type is not correct when parsing TextBubble");
                } else {
                    Gson gson = GsonModelsKt.createGson();
                    member = JsonMemberKt.getMember(jsonObject, "id");
                    // id is optional and may stay null.
                    String id = member != null ? member.getAsString() : null;
                    member = JsonMemberKt.getMember(jsonObject, "content");
                    // Gson returns null for a missing member, which leads to the content error
                    // below.
                    Object parsed = gson.fromJson(member, Text.class);
                    if (parsed == null) {
                        throw new JsonParseException("content is null when parsing TextBubble");
                    } else {
                        Text content = (Text)parsed;
                        member = JsonMemberKt.getMember(jsonObject, "bubble_color");
                        String rawColor;
                        String color;
                        // bubble_color goes through HexShorthandKt.toArgb, and a missing member
                        // and a null conversion result both end in the same exception.
                        if (member != null) {
                            rawColor = member.getAsString();
                            if (rawColor != null) {
                                color = HexShorthandKt.toArgb(rawColor);
                            } else {
                                color = null;
                            }
                        } else {
                            color = null;
                        }

                        if (color == null) {
                            throw new JsonParseException("bubble_color is null when parsing TextBubble");
                        } else {
                            String bubbleColor = color;
                            member = JsonMemberKt.getMember(jsonObject, "position");
                            parsed = gson.fromJson(member, Position.class);
                            if (parsed == null) {
                                throw new JsonParseException("position is null when parsing TextBubble");
                            } else {
                                Position position = (Position)parsed;
                                // name, bg, overlay_action and voice are optional and stay null
                                // when absent; bg, overlay_action and voice are read with
                                // jsonObject.get instead of getMember.
                                Object name = gson.fromJson(JsonMemberKt.getMember(jsonObject, "name"), NameText.class);
                                Object background = gson.fromJson(jsonObject.get("bg"), Background.class);
                                Object overlayAction = gson.fromJson(jsonObject.get("overlay_action"), OverlayAction.class);
                                Object voice = gson.fromJson(jsonObject.get("voice"), Voice.class);
                                member = JsonMemberKt.getMember(jsonObject, "isVibrate");
                                // Kept as a Boolean so that an absent flag can be told apart from
                                // false and leaves the bubble's default untouched.
                                isVibrate = member != null ? member.getAsBoolean() : null;
                                member = JsonMemberKt.getMember(jsonObject, "skip");
                                Boolean canSkip = member != null ? member.getAsBoolean() : null;
                                member = JsonMemberKt.getMember(jsonObject, "url");
                                String url = member != null ? member.getAsString() : null;
                                member = JsonMemberKt.getMember(jsonObject, "isEnableUrl");
                                Boolean isEnableUrl = member != null ? member.getAsBoolean() : null;
                                // Required like bubble_color and converted the same way, though
                                // its error message names url_color.
                                member = JsonMemberKt.getMember(jsonObject, "colorUrlString");
                                if (member != null) {
                                    rawColor = member.getAsString();
                                    if (rawColor != null) {
                                        color = HexShorthandKt.toArgb(rawColor);
                                    } else {
                                        color = null;
                                    }
                                } else {
                                    color = null;
                                }

                                if (color == null) {
                                    throw new JsonParseException("url_color is null when parsing TextBubble");
                                } else {
                                    // Mask 256 marks the false passed for isVibrate as the
                                    // default; the parsed value is applied below.
                                    TextBubble bubble = new TextBubble(id, content, (NameText)name, (Background)background, (OverlayAction)overlayAction, bubbleColor, position, (Voice)voice, false, url, isEnableUrl, color, 256, (DefaultConstructorMarker)null);
                                    if (isVibrate != null) {
                                        flag = isVibrate.booleanValue();
                                        bubble.setVibrate(flag);
                                    }

                                    // Must come after construction, because the TextBubble
                                    // constructor sets canSkip to false.
                                    if (canSkip != null) {
                                        flag = canSkip.booleanValue();
                                        bubble.setCanSkip(flag);
                                    }

                                    return bubble;
                                }
                            }
                        }
                    }
                }
            } else {
                throw new JsonParseException("jsonObject is null when parsing TextBubble");
            }
        } else {
            throw new JsonParseException("jsonObject is null when parsing TextBubble");
        }
    }
}
