/*
 * Converts an OverlayAction to and from one flat JSON object with Gson, so the wrapped Action's
 * fields and the overlay keys (animation, bg, voice, timing, vibration, skip, auto_dismiss,
 * position) sit side by side at the same level. Both directions build their own Gson with
 * GsonModelsKt.createGson instead of using the passed context. Deserializing parses that same
 * shared object as an Action, so it must contain every key that Action parsing needs, next to the
 * overlay keys.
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

import java.lang.reflect.Type;

public final class OverlayActionSerializer implements JsonDeserializer<OverlayAction>, JsonSerializer<OverlayAction> {
    /**
     * A null source becomes JSON null. The overlay keys are added after the Action tree, so if
     * Action ever wrote a key with one of these names, the overlay value would replace it.
     */
    @Override
    public JsonElement serialize(final OverlayAction src, final Type typeOfSrc, final JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        final Gson gson = GsonModelsKt.createGson();
        // The wrapped action's fields form the base object; overlay fields are added on top
        JsonObject jsonObject = gson.toJsonTree(src.getAction(), Action.class).getAsJsonObject();
        if (jsonObject == null) {
            jsonObject = new JsonObject();
        }
        // toJsonTree turns a null getter result into JsonNull, so these keys are always written,
        // even when their values are empty.
        jsonObject.add("animation", gson.toJsonTree(src.getAnimation()));
        jsonObject.add("bg", gson.toJsonTree(src.getBackground()));
        jsonObject.add("voice", gson.toJsonTree(src.getVoice()));
        jsonObject.add("timing", gson.toJsonTree(src.getTiming()));
        jsonObject.addProperty("vibration", src.getNeedVibration());
        jsonObject.addProperty("skip", src.getSkip());
        jsonObject.addProperty("auto_dismiss", src.getAutoDismiss());
        jsonObject.add("position", gson.toJsonTree(src.getVerticalPosition()));
        return jsonObject;
    }

    /**
     * Reverses serialize. The whole object is first read as an Action, and then each overlay key
     * is read from the same object. Input that is not a JSON object makes getAsJsonObject throw
     * IllegalStateException before the null check is reached.
     */
    @Override
    public OverlayAction deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonObject jsonObject;
        if (json == null || (jsonObject = json.getAsJsonObject()) == null) {
            throw new JsonParseException("jsonObject is null when parsing OverlayAction");
        }
        final Gson gson = GsonModelsKt.createGson();
        final Action action = gson.fromJson(jsonObject, Action.class);
        if (action == null) {
            throw new JsonParseException("action is null when parsing OverlayAction");
        }
        final OverlayAction overlayAction = new OverlayAction(action);
        // Animation, background and voice are set even when their keys are absent, so a missing
        // key makes them null instead of keeping whatever OverlayAction held before.
        overlayAction.setAnimation(gson.fromJson(JsonMemberKt.getMember(jsonObject, "animation"), OverlayAction.AnimationType.class));
        overlayAction.setBackground(gson.fromJson(JsonMemberKt.getMember(jsonObject, "bg"), Background.class));
        overlayAction.setVoice(gson.fromJson(JsonMemberKt.getMember(jsonObject, "voice"), Voice.class));
        final OverlayAction.Timing timing = gson.fromJson(JsonMemberKt.getMember(jsonObject, "timing"), OverlayAction.Timing.class);
        final JsonElement vibrationMember = JsonMemberKt.getMember(jsonObject, "vibration");
        // The flags are boxed Booleans so that an absent key (null) can be told apart from an
        // explicit false. For example, {"skip": false} leads to setSkip(false), while JSON with no
        // skip key leaves OverlayAction's own skip value untouched.
        Boolean vibration;
        if (vibrationMember != null) {
            vibration = vibrationMember.getAsBoolean();
        }
        else {
            vibration = null;
        }
        final JsonElement skipMember = JsonMemberKt.getMember(jsonObject, "skip");
        Boolean skip;
        if (skipMember != null) {
            skip = skipMember.getAsBoolean();
        }
        else {
            skip = null;
        }
        final JsonElement autoDismissMember = JsonMemberKt.getMember(jsonObject, "auto_dismiss");
        Boolean autoDismiss = null;
        if (autoDismissMember != null) {
            autoDismiss = autoDismissMember.getAsBoolean();
        }
        final VerticalPosition verticalPosition = gson.fromJson(JsonMemberKt.getMember(jsonObject, "position"), VerticalPosition.class);
        // Missing values keep the defaults of OverlayAction
        if (timing != null) {
            overlayAction.setTiming(timing);
        }
        if (vibration != null) {
            overlayAction.setNeedVibration(vibration);
        }
        if (skip != null) {
            overlayAction.setSkip(skip);
        }
        if (autoDismiss != null) {
            overlayAction.setAutoDismiss(autoDismiss);
        }
        if (verticalPosition != null) {
            overlayAction.setVerticalPosition(verticalPosition);
        }
        return overlayAction;
    }
}
