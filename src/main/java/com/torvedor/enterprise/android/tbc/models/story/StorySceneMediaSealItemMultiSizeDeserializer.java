/*
 * Builds a MultiSizeMedia from a JSON object by looking up one member per MediaSize, named by that
 * size's getValue(), and parsing each with a fresh Gson into a FileInfo. Sizes that yield no
 * FileInfo are left out, so the map can be empty. Null or non-object input gives a null result
 * instead of an exception.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class StorySceneMediaSealItemMultiSizeDeserializer implements JsonDeserializer<MultiSizeMedia> {
    @Override
    public MultiSizeMedia deserialize(final JsonElement json, final Type type,
            final JsonDeserializationContext jsonDeserializationContext) {
        final MultiSizeMedia multiSizeMedia;
        final HashMap<MediaSize, FileInfo> mediaSizeNFileInfoMap = new HashMap<>();
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject != null) {
                // The loop runs over the enum, not the JSON, so members whose names match no
                // MediaSize value are ignored.
                for (final MediaSize mediaSize : MediaSize.values()) {
                    final JsonElement jsonItem = JsonMemberKt.getMember(jsonObject, mediaSize.getValue());
                    final FileInfo fileInfo = GsonModelsKt.createGson()
                            .fromJson(jsonItem, FileInfo.class);
                    // Gson's fromJson gives null for a null or JSON-null element; such sizes are
                    // skipped so the map never holds null values.
                    if (fileInfo != null) {
                        mediaSizeNFileInfoMap.put(mediaSize, fileInfo);
                    }
                }
            } else {
                throw new JsonParseException("jsonObject is null when parsing StoryMediaItem");
            }
            multiSizeMedia = new MultiSizeMedia(mediaSizeNFileInfoMap);
        } else {
            multiSizeMedia = null;
        }
        return multiSizeMedia;
    }
}
