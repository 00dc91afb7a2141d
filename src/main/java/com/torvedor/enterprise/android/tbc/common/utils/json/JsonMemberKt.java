/*
 * Reads one member of a JSON object, returning Java null both when the key is absent and when its
 * value is JSON null, so callers need one check.
 */
package com.torvedor.enterprise.android.tbc.common.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@SuppressWarnings("WeakerAccess")
public final class JsonMemberKt {
    public static final JsonElement getMember(JsonObject receiver$0, String memberName) {
        JsonElement jsonElement = receiver$0.get(memberName);
        if (jsonElement == null || jsonElement.isJsonNull()) {
            jsonElement = null;
        }

        return jsonElement;
    }
}
