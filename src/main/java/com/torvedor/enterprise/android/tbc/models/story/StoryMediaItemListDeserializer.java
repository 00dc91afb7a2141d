/*
 * Turns a JSON object of named media into a StoryMediaItemList keyed by member name. The Gson tree
 * is reparsed with org.json so that each value can be retried as an object. Object values go
 * through createGson as a StoryMediaItem, and plain strings that URLUtil accepts become
 * NonSizableMedia. Every non-object value is logged, only URLs among them are kept, and each kept
 * item also stores its key.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import android.webkit.URLUtil;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoryMediaItemListDeserializer implements JsonDeserializer<StoryMediaItemList> {
    @Override
    public StoryMediaItemList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        if (json == null) {
            throw new JsonParseException("jsonObject is null when parsing StoryMediaItem");
        }

        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject == null) {
            throw new JsonParseException("jsonObject is null when parsing StoryMediaItem");
        }
        StoryMediaItemList list = new StoryMediaItemList();

        try {
            // Reparsing into a JSONObject lets each value be rendered with toString and tried as a
            // JSON object below.
            JSONObject allMediaData = new JSONObject(jsonObject.toString());
            //noinspection unchecked
            for (Iterator<String> iter = (Iterator<String>) allMediaData.keys();
                 iter.hasNext();) {
                String key = iter.next();
                // For a string value, toString gives the raw text, for example a URL; for a nested
                // object it gives that object's JSON.
                String valueString = allMediaData.get(key).toString();
                JSONObject jsonData = null;
                try {
                     jsonData = new JSONObject(valueString);
                } catch (Exception e) {
                    // This failure is expected for URL strings, so it is only logged, even for
                    // values that are then kept as NonSizableMedia.
                    Logger.Companion.create("StoryMediaItemListDeserializer").error("Invalid JSONObject\uff1a " + valueString);
                }

                if (jsonData != null) {
                    // The item is parsed from text with a fresh Gson, so which StoryMediaItem
                    // adapter applies depends on createGson, not on the passed context.
                    StoryMediaItem sealItem = GsonModelsKt.createGson().fromJson(valueString, StoryMediaItem.class);
                    // The key is copied onto the item so it stays known once the item is taken out
                    // of the map.
                    sealItem.setKeyString(key);
                    list.getMediaMap().put(key, sealItem);
                } else {
                    // Non-URL scalars, such as numbers or plain words, are dropped without any map
                    // entry.
                    if (URLUtil.isValidUrl(valueString)) {
                        StoryMediaItem storyMediaItem = new StoryMediaItem();
                        storyMediaItem.setKeyString(key);
                        storyMediaItem.setValueItem(
                                new NonSizableMedia(valueString));
                        list.getMediaMap().put(key, storyMediaItem);
                    }
                }
            }
        } catch (JSONException e) {
            // JSONException is checked; pass it on unchanged
            throw sneakyThrow(e);
        }

        // Keys come from a single object, so each appears once; an empty object yields an empty
        // map.
        return list;
    }

    /**
     * The cast to the inferred unchecked type lets a checked exception leave a method that does
     * not declare it. The RuntimeException return type only lets callers write throw, so the
     * compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
