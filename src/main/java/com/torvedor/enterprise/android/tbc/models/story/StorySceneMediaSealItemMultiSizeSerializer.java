/*
 * Writes a MultiSizeMedia as a JSON object keyed by each MediaSize's getValue(), with each
 * FileInfo serialized by a fresh Gson as the nested value. A null MultiSizeMedia becomes JSON
 * null. The keys use the same getValue() names that the multi-size deserializer looks up.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;
import java.util.Map;

public final class StorySceneMediaSealItemMultiSizeSerializer implements JsonSerializer<MultiSizeMedia> {
    @Override
    public JsonElement serialize(final MultiSizeMedia multiSizeMedia, final Type type,
            final JsonSerializationContext jsonSerializationContext) {
        final JsonElement jsonObject;
        // Returning JsonNull rather than Java null emits an explicit JSON null for a missing media
        // object.
        if (multiSizeMedia == null) {
            jsonObject =
                    (JsonElement) JsonNull.INSTANCE;
        } else {
            final JsonObject root = new JsonObject();
            final Map<MediaSize, FileInfo> mediaSizeNFileInfoMap =
                    multiSizeMedia.getMediaSizeNFileInfoMap();
            // Member order follows the map's iteration order, and an empty map produces an empty
            // object {}.
            for (final Map.Entry<MediaSize, FileInfo> entry : mediaSizeNFileInfoMap.entrySet()) {
                final MediaSize mediaSize = entry.getKey();
                final FileInfo fileInfo = entry.getValue();
                // Each FileInfo is converted to a JSON tree and added as a nested object.
                final JsonElement jsonSingleItem = GsonModelsKt.createGson().toJsonTree(fileInfo, (Type) FileInfo.class);
                root.add(mediaSize.getValue(), jsonSingleItem);
            }
            jsonObject = root;
        }
        return jsonObject;
    }
}
