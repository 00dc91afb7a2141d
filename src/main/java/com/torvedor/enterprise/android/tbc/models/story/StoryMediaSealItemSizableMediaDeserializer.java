/*
 * Builds a SizableMedia from an object whose members name media sizes, collecting the thumbnail,
 * small, medium and large strings into a map keyed by MediaSize. In a non-empty object, each size
 * that is missing maps to an empty string, so the map carries all four keys. A null element gives
 * a SizableMedia over an empty map, and a non-object element fails with JsonParseException.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class StoryMediaSealItemSizableMediaDeserializer implements JsonDeserializer<SizableMedia> {

    @Override
    public SizableMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // These empty strings are the values that stand in for sizes missing from the JSON.
        String thumbnail = "";
        String small = "";
        String medium = "";
        String large = "";
        HashMap<MediaSize, String> sizeMap = new HashMap<>();
        if (json != null) {
            if (!json.isJsonObject()) {
                throw new JsonParseException("jsonObject is wtf when parsing StoryMediaItem");
            }

            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject == null) {
                throw new JsonParseException("jsonObject is null when parsing StoryMediaItem");
            }

            // Each pass reads the same four sizes from the whole object, so the map ends up the
            // same after one member or many; an empty object skips the loop and leaves the map
            // empty.
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                JsonElement jsonThumbnail = JsonMemberKt.getMember(jsonObject, MediaSize.THUMBNAIL.getValue());
                thumbnail = jsonThumbnail != null ? jsonThumbnail.getAsString() : null;
                if (thumbnail == null) {
                    thumbnail = "";
                }

                JsonElement jsonSmall = JsonMemberKt.getMember(jsonObject, MediaSize.SMALL.getValue());
                small = jsonSmall != null ? jsonSmall.getAsString() : null;
                if (small == null) {
                    small = "";
                }

                JsonElement jsonMedium = JsonMemberKt.getMember(jsonObject, MediaSize.MEDIUM.getValue());
                medium = jsonMedium != null ? jsonMedium.getAsString() : null;
                if (medium == null) {
                    medium = "";
                }

                JsonElement jsonLarge = JsonMemberKt.getMember(jsonObject, MediaSize.LARGE.getValue());
                large = jsonLarge != null ? jsonLarge.getAsString() : null;
                if (large == null) {
                    large = "";
                }

                // For example, {"small":"s.png"} yields THUMBNAIL "", SMALL "s.png", MEDIUM "" and
                // LARGE "".
                sizeMap.put(MediaSize.THUMBNAIL, thumbnail);
                sizeMap.put(MediaSize.SMALL, small);
                sizeMap.put(MediaSize.MEDIUM, medium);
                sizeMap.put(MediaSize.LARGE, large);
            }
        }

        return new SizableMedia(sizeMap);
    }
}
