/*
 * Turns a JSON object tagged with mType "central_image" into a CentralImage, reading the same keys
 * that CentralImageSerializer writes. The tag and file_path are checked first, and a
 * JsonParseException ends the parse if either fails. The nested bg, voice and overlay_action
 * values are read with a fresh Gson from GsonModelsKt.createGson. The image is built through the
 * mask constructor, and then isVibrate and skip are applied through setters only when their keys
 * are present, so absent keys keep the values the new object already holds.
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

public final class CentralImageDeserializer implements JsonDeserializer<CentralImage> {

    @Override
    public CentralImage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws IllegalStateException for a primitive or an array, so only a null
        // element reaches the JsonParseException below.
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;
        if (jsonObject == null) {
            throw new JsonParseException("Json Object is null when parsing CentralImage");
        }

        JsonElement type = JsonMemberKt.getMember(jsonObject, "mType");
        // A missing mType and any tag other than central_image are both rejected; calling equals
        // on the literal keeps a null tag from throwing here.
        if (!"central_image".equals(type != null ? type.getAsString() : null)) {
            throw new JsonParseException("Incorrect mType for parsing CentralImage");
        }

        JsonElement idElement = JsonMemberKt.getMember(jsonObject, "id");
        String id = idElement != null ? idElement.getAsString() : null;
        JsonElement filePathElement = JsonMemberKt.getMember(jsonObject, "file_path");
        String filePath = filePathElement != null ? filePathElement.getAsString() : null;
        // id may be null, but file_path is required.
        if (filePath == null) {
            throw new JsonParseException("file_path cannot be null when parsing CentralImage");
        }

        Gson gson = GsonModelsKt.createGson();
        // JsonObject.get gives null for an absent key, and Gson's fromJson returns null for a null
        // tree, so a missing bg, voice or overlay_action yields a null field rather than an error.
        Background background = gson.fromJson(jsonObject.get("bg"), Background.class);
        Voice voice = gson.fromJson(jsonObject.get("voice"), Voice.class);
        OverlayAction overlayAction = gson.fromJson(jsonObject.get("overlay_action"), OverlayAction.class);

        JsonElement vibrateElement = JsonMemberKt.getMember(jsonObject, "isVibrate");
        // Boxed Booleans keep an absent key apart from false: null means the key was missing, and
        // the matching setter below is skipped.
        Boolean isVibrate = vibrateElement != null ? Boolean.valueOf(vibrateElement.getAsBoolean()) : null;
        JsonElement skipElement = JsonMemberKt.getMember(jsonObject, "skip");
        Boolean canSkip = skipElement != null ? Boolean.valueOf(skipElement.getAsBoolean()) : null;
        JsonElement urlElement = JsonMemberKt.getMember(jsonObject, "url");
        String urlString = urlElement != null ? urlElement.getAsString() : null;
        JsonElement enableUrlElement = JsonMemberKt.getMember(jsonObject, "isEnableUrl");
        Boolean enableUrl = enableUrlElement != null ? Boolean.valueOf(enableUrlElement.getAsBoolean()) : null;

        // the mask 64 leaves the vibrate flag at its default value
        CentralImage image = new CentralImage(id, filePath, filePath, background, overlayAction, voice, false,
                urlString, enableUrl, 64, null);
        // A present isVibrate replaces the value chosen through the mask; skip likewise replaces
        // whatever the constructed object already holds only when the key exists.
        if (isVibrate != null) {
            image.setVibrate(isVibrate);
        }
        if (canSkip != null) {
            image.setCanSkip(canSkip);
        }
        return image;
    }
}
