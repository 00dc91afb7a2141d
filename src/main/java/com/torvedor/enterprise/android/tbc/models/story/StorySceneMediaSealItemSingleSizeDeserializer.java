/*
 * Parses a single FileInfo from JSON and wraps it in SingleSizeMedia only when its URL is present.
 * Malformed JSON is logged and mapped to null, so callers get null both for bad syntax and for a
 * missing media URL.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;

import java.lang.reflect.Type;

public final class StorySceneMediaSealItemSingleSizeDeserializer implements JsonDeserializer<SingleSizeMedia> {
    @Override
    public SingleSizeMedia deserialize(final JsonElement json, final Type type,
            final JsonDeserializationContext jsonDeserializationContext) {
        SingleSizeMedia singleSizeMedia;
        try {
            final FileInfo fileInfo = GsonModelsKt.createGson().fromJson(json, FileInfo.class);
            // A URL that is null or of length zero yields null, so no SingleSizeMedia is built
            // without a URL.
            singleSizeMedia =
                    fileInfo.getUrl() != null && fileInfo.getUrl().length() != 0
                            ? new SingleSizeMedia(fileInfo) : null;
        } catch (final JsonSyntaxException e) {
            Logger.Companion.create("StorySceneMediaSealItemSingleSizeDeserializer")
                    .logThrowable(e);
            singleSizeMedia = null;
        }
        return singleSizeMedia;
    }
}
