/*
 * Turns a JSON object of objects into a StorySceneMediaSealItemList. Its media map is keyed by
 * each outer key and holds, per key, a map from inner key to a StorySceneMediaSealItem parsed by a
 * fresh Gson. The Gson tree is written back to text and reparsed with org.json only so its keys
 * can be walked. A bad entry under one outer key is logged and that key is left out, while other
 * failures reach Gson's caller.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class StorySceneMediaSealItemListDeserializer implements JsonDeserializer<StorySceneMediaSealItemList> {
    @Override
    public StorySceneMediaSealItemList deserialize(final JsonElement json, final Type type,
            final JsonDeserializationContext jsonDeserializationContext) {
        try {
            final StorySceneMediaSealItemList storySceneMediaSealItemList = new StorySceneMediaSealItemList();
            final JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;
            if (jsonObject != null) {
                // Reparsing the text gives an org.json object whose keys() iterator drives both
                // loops, so entries arrive in whatever order org.json yields.
                final JSONObject jsonObjectWithKeys = new JSONObject(jsonObject.toString());
                final Iterator<String> keyIterator = jsonObjectWithKeys.keys();
                while (keyIterator.hasNext()) {
                    final String key = keyIterator.next();
                    // Each value is turned back into text so it can be parsed as its own object; a
                    // value that is not an object makes the next constructor throw.
                    final String jsonSingleItem = jsonObjectWithKeys.get(key).toString();
                    final HashMap<String, StorySceneMediaSealItem> mediaNFileInfoMap = new HashMap<>();
                    try {
                        final JSONObject jsonItem = new JSONObject(jsonSingleItem);
                        final Iterator<String> itemKeyIterator = jsonItem.keys();
                        while (itemKeyIterator.hasNext()) {
                            final String mediaItem = itemKeyIterator.next();
                            final String jsonMediaItem = jsonItem.get(mediaItem).toString();
                            mediaNFileInfoMap
                                    .put(mediaItem, GsonModelsKt.createGson().fromJson(jsonMediaItem,
                                            StorySceneMediaSealItem.class));
                        }
                        storySceneMediaSealItemList.getMediaMap().put(key, mediaNFileInfoMap);
                    } catch (final JSONException e) {
                        Logger.Companion.create("StorySceneMediaSealItemSingleSizeDeserializer")
                                .logThrowable(e);
                    }
                }
            } else {
                throw new JsonParseException("jsonObject is null when parsing StorySceneMediaSealItem");
            }
            return storySceneMediaSealItemList;
        } catch (final JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception unchanged, without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original checked exception escapes
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
