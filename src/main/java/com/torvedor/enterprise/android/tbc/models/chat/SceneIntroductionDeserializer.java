/*
 * Builds a Scene.Introduction from a JSON object whose keys match the SerializedName names of that
 * class. Only "text" is required; bg, voice, the three flags and transition are optional. Every
 * value is read first, then the Introduction is created, and only the values that are present are
 * applied on top of its constructor defaults.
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

import java.lang.reflect.Type;

public final class SceneIntroductionDeserializer implements JsonDeserializer<com.torvedor.enterprise.android.tbc.models.chat.Scene.Introduction> {
    @Override
    public com.torvedor.enterprise.android.tbc.models.chat.Scene.Introduction deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonObject jsonObject;
        if (json == null || (jsonObject = json.getAsJsonObject()) == null) {
            throw new JsonParseException("jsonObject is null when parsing Scene.Introduction");
        }
        final Gson gson = GsonModelsKt.createGson();
        // The constructor needs the text, so a missing or null "text" stops parsing with
        // JsonParseException.
        final Text text = gson.fromJson(JsonMemberKt.getMember(jsonObject, "text"), Text.class);
        if (text == null) {
            throw new JsonParseException("content is null when parsing Scene.Introduction");
        }
        final Background background = gson.fromJson(JsonMemberKt.getMember(jsonObject, "bg"), Background.class);
        final Voice voice = gson.fromJson(JsonMemberKt.getMember(jsonObject, "voice"), Voice.class);
        final JsonElement member = JsonMemberKt.getMember(jsonObject, "vibration");
        // The flags are boxed so that absent keys stay null. With input {"text":..., "vibration":
        // true}, only vibration changes, skip stays true and autoDismiss stays false.
        Boolean vibration;
        if (member != null) {
            vibration = member.getAsBoolean();
        }
        else {
            vibration = null;
        }
        final JsonElement member2 = JsonMemberKt.getMember(jsonObject, "skip");
        Boolean skip;
        if (member2 != null) {
            skip = member2.getAsBoolean();
        }
        else {
            skip = null;
        }
        final JsonElement member3 = JsonMemberKt.getMember(jsonObject, "auto_dismiss");
        Boolean autoDismiss;
        if (member3 != null) {
            autoDismiss = member3.getAsBoolean();
        }
        else {
            autoDismiss = null;
        }
        final Scene.Transition transition = gson.fromJson(JsonMemberKt.getMember(jsonObject, "transition"), Scene.Transition.class);
        final Scene.Introduction introduction = new Scene.Introduction(text);
        // Background and voice are set even when they are null; they start as null anyway, so a
        // missing key gives the same result.
        introduction.setBackground(background);
        introduction.setVoice(voice);
        // Missing values keep the defaults of Scene.Introduction
        if (vibration != null) {
            introduction.setVibration(vibration);
        }
        if (skip != null) {
            introduction.setSkip(skip);
        }
        if (autoDismiss != null) {
            introduction.setAutoDismiss(autoDismiss);
        }
        // An absent transition keeps the constructor's PUSH.
        if (transition != null) {
            introduction.setTransition(transition);
        }
        return introduction;
    }
}
