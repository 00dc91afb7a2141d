package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import java.lang.reflect.Type;

/**
 * Deserializer to handle various child objects
 */
public final class StoryInfoDeserializer implements JsonDeserializer<StoryInfo> {
    /**
     * Rejects any story without a uuid member, then parses the whole object again with a Gson that
     * knows the four media adapters.
     */
    @Override
    public StoryInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null) {
            throw new JsonParseException("jsonObject is null when parsing StoryInfo");
        }

        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject == null) {
            throw new JsonParseException("jsonObject is null when parsing StoryInfo");
        }

        JsonElement jsonUuid = JsonMemberKt.getMember(jsonObject, "uuid");
        if (jsonUuid != null && jsonUuid.getAsString() != null) {
            // This deserializer is not registered on the inner builder, and a new Gson is built
            // for every story parsed. The story starts from its Kotlin constructor, so members the
            // JSON lacks (storyEpisodeList in list answers) keep their defaults.
            final StoryInfo storyInfo =
                    new GsonBuilder()
                            .registerTypeAdapter(StoryInfo.class, (InstanceCreator<StoryInfo>) type -> new StoryInfo(jsonUuid.getAsString()))
                            .registerTypeAdapter(StoryMediaItem.class, new StoryMediaDeserializer())
                            .registerTypeAdapter(StoryMediaItemList.class, new StoryMediaItemListDeserializer())
                            .registerTypeAdapter(MediaSealItem.class, new StoryMediaSealItemDeserializer())
                            .registerTypeAdapter(SizableMedia.class, new StoryMediaSealItemSizableMediaDeserializer())
                            .create()
                            .fromJson(json.toString(), StoryInfo.class);

            return storyInfo;
        } else {
            throw new JsonParseException("uuid is null when parsing StoryInfo");
        }
    }
}
